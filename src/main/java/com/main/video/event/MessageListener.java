/*
 * Callback that EventBus calls on the main thread for each message of a registered type.
 */
package com.main.video.event;

/**
 * @desc 消息传递的观察者，通过EventBus传递的消息，都必须实现该接口
 */
public interface MessageListener {
    void deliver(EventMessage message);
}
