/*
 * Gives callers the ISdkGlobalAction object that the host side supplies.
 */
package com.seldalor.base_api.base;

/**
 * base_assemble 组件对外提供的能力
 */
public interface IBaseProvider {
    ISdkGlobalAction getGlobalAction();
}
