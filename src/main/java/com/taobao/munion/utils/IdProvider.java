/*
 * Supplies the utdid string through its single method.
 */
package com.taobao.munion.utils;

public interface IdProvider {
    String getUtdid();
}
