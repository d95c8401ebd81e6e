package com.bytedance.ttgame.module.rn.api;

/**
 * The rn component's service, as the module framework finds it.
 */
public interface IRNService {
}
