/*
 * Three lock actions, ranging from a reversible unlock or lock to a permanent lock.
 */
package com.evdazo.android.common.util.rfid.config;

/**
 * What a lock does to a part of a tag.
 */
public enum LockPrivilege {
    UNLOCK, LOCK, PERMA_LOCK
}
