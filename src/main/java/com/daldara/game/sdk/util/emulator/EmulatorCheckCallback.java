/*
 * Receives one description per matched check, for example "hardware = ranchu".
 */
package com.daldara.game.sdk.util.emulator;

/**
 * 模拟器检测回调：每发现一项模拟器特征回调一次
 */
public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
