/*
 * Renaming a constant would stop rows stored under the old name from matching it.
 */
package com.drabeza.hermes.sdk.enums;

/**
 * Stored as its name (toString) in the inboxMessage table.
 */
public enum InboxMessageStatusEnum {
    READ, UNREAD, DELETED
}
