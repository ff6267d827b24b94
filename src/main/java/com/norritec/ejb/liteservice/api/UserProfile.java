package com.norritec.ejb.liteservice.api;

import java.io.Serializable;

/**
 * User profile information.
 */
public class UserProfile implements Serializable {
    private static final long serialVersionUID = 7101503125836065769L;

    // name of the application user
    private final String authenticatedUserId;

    private final String ouafUserId;
    private final String userLanguage;

    /**
     * Creates the user profile DTO
     * 
     * @param authenticatedUserId
     *            the authenticated user ID
     * @param ouafUserId
     *            the OUAF user ID
     * @param userLanguage
     *            the user language
     */
    public UserProfile(String authenticatedUserId, String ouafUserId, String userLanguage) {
        super();
        this.ouafUserId = ouafUserId;
        this.userLanguage = userLanguage;
        this.authenticatedUserId = authenticatedUserId;
    }

    /**
     * Get the authenticated user ID of the user as it was passed in by the caller.
     * 
     * @return the authenticated user ID
     */
    public String getAuthenticatedUserId() {
        return this.authenticatedUserId;
    }

    /**
     * Get the user ID of the OUAF account, e.g. for use in a RequestContext.
     * 
     * @return the OUAF user ID
     */
    public String getOuafUserId() {
        return this.ouafUserId;
    }

    /**
     * Get the default language of the user.
     * 
     * @return the language
     */
    public String getUserLanguage() {
        return this.userLanguage;
    }

}
