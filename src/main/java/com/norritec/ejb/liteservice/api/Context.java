package com.norritec.ejb.liteservice.api;

import java.io.Serializable;

/**
 * The call context a remote caller hands to every execution method of {@link ServiceRemote}: the user and language
 * the call runs as, the SRInfo element for service request tracing, and whether warnings are ignored.
 */
public class Context implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String user;
    private final String language;
    private final String srInfo;
    private final boolean ignoreWarnings;

    /**
     * Creates the context
     * 
     * @param user
     *            the user ID the call runs as
     * @param language
     *            the language code
     * @param srInfo
     *            the SRInfo element for service request tracing, or null
     * @param ignoreWarnings
     *            true if warnings raised by the call are ignored
     */
    public Context(String user, String language, String srInfo, boolean ignoreWarnings) {
        this.user = user;
        this.language = language;
        this.srInfo = srInfo;
        this.ignoreWarnings = ignoreWarnings;
    }

    public String getUser() {
        return this.user;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getSRInfo() {
        return this.srInfo;
    }

    public boolean isIgnoreWarnings() {
        return this.ignoreWarnings;
    }
}
