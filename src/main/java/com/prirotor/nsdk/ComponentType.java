/*
 * Plugin kinds; the activity constant's name is the key ComponentManager looks up.
 */
package com.prirotor.nsdk;

/**
 * 组件的类型
 *
 */
public enum ComponentType {
    sdk,
    activity;
}
