/*
 * Callback that runs a numbered command with an item argument.
 */
package com.drarano.bb.event;

/**
 * 界面事件接口
 */
public interface BasicUIEvent {
    void execute(int CommandID, Object item);

}
