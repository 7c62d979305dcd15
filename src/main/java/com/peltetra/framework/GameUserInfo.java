/*
 * The game's user data that InterfaceUser.setGameUserInfo takes.
 */
package com.peltetra.framework;

public class GameUserInfo {
}
