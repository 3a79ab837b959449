package com.belvilor.base.resource;

/**
 * 具有唯一标识的资源
 */
public interface UniqueInfo {

    /**
     * 资源唯一标识
     */
    String getId();
}
