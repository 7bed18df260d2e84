/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see LocalGraph.
 */
package com.facebook;

/**
 * Why a request to the local graph failed.
 */
public class FacebookRequestError {

    public enum Category {
        AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION, PERMISSION, SERVER, THROTTLING, BAD_REQUEST, CLIENT
    }

    private final Category category;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The stand-in's messages are meant for the user as they are.
     */
    public boolean shouldNotifyUser() {
        return true;
    }

    public int getUserActionMessageId() {
        // Always 0, where the Facebook SDK gives a string resource id.
        return 0;
    }

    @Override
    public String toString() {
        return category + ": " + errorMessage;
    }
}
