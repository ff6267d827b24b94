package com.norritec.ejb.mdb;

import com.norritec.base.api.Query;
import com.norritec.base.api.installation.InstallationHelper;
import com.norritec.base.api.lookup.NumberGroupingSymbolLookup;
import com.norritec.base.api.lookup.XaiOptionLookup;
import com.norritec.base.api.service.RequestContext;
import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.domain.common.displayProfile.DisplayProfile;
import com.norritec.base.domain.common.language.Language;
import com.norritec.base.domain.integration.XAIOptionCache;
import com.norritec.base.domain.security.user.User;
import com.norritec.base.domain.security.user.User_Id;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.shared.common.Cryptography;
import com.norritec.shared.common.Dom4JHelper;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBException;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * A factory that takes a user id string and creates an instance of the request context object for that user.
 */
public class RequestContextFactory {

  /**
   * Holds the instance of the logger for this class.
   */
  private static final Logger logger = LoggerFactory.getLogger(RequestContextFactory.class);
  
  /**
   * Lock used to synchronize the default User retrieval and the cache flush.
   */
  private static final Object LOCK = new Object();

  /**
   * Language codes looked up so far. This is for performance to avoid looking up the same user over and over. The key is the user id
   */
  private static final ConcurrentHashMap<String, LanguageCachedEntry> USER_LANGUAGE_MAP = new ConcurrentHashMap<String, LanguageCachedEntry>();

  /**
   * User looked up so far. This is for performance to avoid looking up the same user over and over. The key is the external user identifier
   */
  private static final ConcurrentHashMap<String, UserCachedEntry> USER_NAME_MAP = new ConcurrentHashMap<String, UserCachedEntry>();
  
  /**
   * Display profiles looked up so far. This is for performance to avoid looking up the same user over and over. The key is the user id
   */
  private static final ConcurrentHashMap<String, ProfileCachedEntry> USER_PROFILE_MAP = new ConcurrentHashMap<String, ProfileCachedEntry>();

  /**
   * Define the default User, to be retrieved from XAI Options later.
   * Note that retrieval from XAI Options is synchronized.
   */
  private static volatile String defaultUser;
  
  /**
   * Default entry TTL in the cache in seconds
   */
  private static int DEFAULT_TTL_SECS = 10 * 60;
  
  /**
   * Entry TTL in the cache in milliseconds
   */
  private static int TTL_MILLIS = ApplicationProperties.getNumericPropertyValue("com.oracle.ouaf.userCacheTTL.secs", "User Cache Time To Live", DEFAULT_TTL_SECS) * 1000;
  
  /**
   * Private constructor prevents instantiation.
   */
  private RequestContextFactory() {
  }

  /**
   * Creates a request context object for the given user.
   * 
   * @param userName The user to create the context for. If this is blank, the default user is used.
   * @param caseInsensitiveName <code>true</code> for case-insensitive user-name lookup, false otherwise.
   * 
   * @return The request context.
   * @throws InvalidMessageException if the user id cannot be found.
   */
  public static RequestContext create(final String userName, final boolean caseInsensitiveName) throws InvalidMessageException {
    // A blank or null user name resolves to the default user. An unknown, duplicate or
    // hash-mismatched name ends in InvalidMessageException.
    return privateCreate(userName, caseInsensitiveName);
  }

  /**
   * Creates the request context, using the cached user lookups.
   * 
   * @param user User name of the user to create the context for.
   * @param caseInsensitiveSearch <code>true</code> for case-insensitive user-name lookup, false otherwise.
   * 
   * @return The request context.
   * 
   * @throws InvalidMessageException if the user id cannot be found.
   */
  private static RequestContext privateCreate(final String user, final boolean caseInsensitiveSearch) throws InvalidMessageException {
    String userId;
    
    if (StringUtilities.isBlankOrNull(user)) {
      // used the default user.
      userId = getDefaultUser();

    } else {
      // Only trailing blanks are removed. The right-trimmed name is both the database lookup value
      // and the user cache key.
      userId = getInternalUserIdFromExternalUserId(StringUtilities.rightTrim(user), caseInsensitiveSearch);
    }

    // Reached with an empty id when the external id matched no row, several rows, or failed the
    // security hash check.
    if (StringUtilities.isEmptyOrNull(userId)) {
      throw new InvalidMessageException("Cannot retrieve user id for user name " + "'" + user + "'");
    }

    // The user id must be resolved first, because the language and display profile are both looked
    // up and cached by that id.
    RequestContext requestContext = new RequestContext();
    requestContext.setUserId(userId);
    requestContext.setLanguageCode(getLanguageCode(userId));
    requestContext.initializeProfile(getDisplayProfile(userId));

    // Warnings are always ignored, regardless of the configuration.
    requestContext.ignoreWarnings(true);
    
    // Called last so the diagnostic context reflects the user, language and profile set above.
    requestContext.populateDiagnosticContext();
    
    return requestContext;

  }

  /**
   * Retrieve the default User, from cache, or read
   * it from XAI Options.
   * @return The default user.
   */
  private static String getDefaultUser() {
    // the default value is retrieved from XAI options.
    SessionExecutable<String> executable = new SessionExecutable<String>() {
      /**
       * Retrieved the default user from XAI Options.
       * 
       * @return The default user from XAI Options.
       * @throws EJBException if the default user is blank.
       */
      @Override
      public String execute() {
        String user = XAIOptionCache.getXAIOptionValue(XaiOptionLookup.constants.DEFAULT_USER.value());

        if (StringUtilities.isBlankOrNull(user)) {
          throw new EJBException("Cannot retrieve Default User (XAIOptions)");
        }

        return user.trim();
      }
    };
    // Double-checked loading. The volatile field lets later calls skip the lock once it is set. If
    // the option is blank, EJBException leaves it unset and the next call retries. The flush never
    // resets it, so once loaded it keeps that value.
    if (StringUtilities.isBlankOrNull(defaultUser)) {
      synchronized(LOCK) {
        // check again
        if (StringUtilities.isBlankOrNull(defaultUser)) {
          defaultUser = executable.doInReadOnlySession(RequestContextFactory.class.getSimpleName() + "-defaultUser");
        }
      }
    }
    return defaultUser;
  }

  
  private static Document getDisplayProfile(final String userId) {
    SessionExecutable<Document> executable = new SessionExecutable<Document>() {
      /**
       * Builds the display profile document for the user.
       * 
       * @return dom4j document
       */
      @Override
      public Document execute()  throws InvalidMessageException {
        User_Id uid = new User_Id(userId);
        User user = uid.getEntity();
        DisplayProfile profile = user.getDisplayProfileCode();
        // Collects each field name before that field is read. If building fails, the wrapped
        // error's message ends with the field that was being processed.
        StringBuilder sb = new StringBuilder("processing ");
        
        try {
          Document document = Dom4JHelper.createDocument();
          Element el = document.addElement("profile");
          sb.append("dateDisplayFormat").append(",");
          String dateDisplayFormat = profile.getDateDisplayFormat();
          if (dateDisplayFormat == null) {
            dateDisplayFormat = "";
          }
          el.addElement("dateDisplayFormat").addText(dateDisplayFormat.trim());
          sb.append("timeFormat").append(",");
          String timeFormat = profile.getTimeFormat();
          if (timeFormat == null) {
            timeFormat = "";
          }
          el.addElement("timeFormat").addText(timeFormat.trim());
          sb.append("numberGroupSeparator").append(",");
          String numberGroupSeparator = getGroupingSeparatorFromSymbol(profile.getNumberGroupingSymbol());
          el.addElement("numberGroupSeparator").addText(numberGroupSeparator);
          sb.append("decimalSeparator").append(",");
          String decimalSeparator = profile.getDecimalSymbol().value();
          // Only the first character is kept, e.g. ".," gives ".". An empty symbol is logged and
          // replaced by a single space so the element is never empty.
          if (decimalSeparator.length() >= 1) {
            decimalSeparator = "" + decimalSeparator.charAt(0);
          } else {
            logger.error("Invalid decimalSeparator '" + decimalSeparator + "' in DisplayProfile");
            decimalSeparator = " ";
          }
          el.addElement("decimalSeparator").addText("" + decimalSeparator);
          sb.append("numberFormat").append(",");
          String numberFormat = profile.getNegativeNumberFormat().asUIFormatString();
          if (numberFormat == null) {
            numberFormat = "";
          }
          el.addElement("numberFormat").addText(numberFormat);
          sb.append("moneyFormat").append(",");
          String moneyFormat = profile.getNegativeCurrenyFormat().asUIFormatString();
          if (moneyFormat == null) {
            moneyFormat = "";
          }
          el.addElement("moneyFormat").addText(moneyFormat);
          sb.append("moneyDecimalDigits").append(",");
          // Money decimal digits and currency code come from the installation, not the user's
          // profile, so they are the same for every user.
          String moneyDecimalDigits = "" + InstallationHelper.getInstallation().getCurrency().getDecimalPositions().intValue();
          el.addElement("moneyDecimalDigits").addText(moneyDecimalDigits);
          sb.append("currencyCode");
          String currencyCode = InstallationHelper.getCurrencyCode();
          if (currencyCode == null) {
            currencyCode = "";
          }
          el.addElement("currencyCode").addText(currencyCode);

          return document;
        } catch (Throwable e) {
          throw LoggedException.wrap(logger, "Display Profile creating error, xml document " + sb.toString(), e);
        }
        
      }
    };
    
    // A cache hit returns the same Document instance to every caller until the entry expires or is
    // flushed.
    ProfileCachedEntry cachedEntry = getProfileCached(userId);
    
    if (cachedEntry != null) {
      return cachedEntry.getProfile();
    }
    
    Document document = executable.doInReadOnlySession(RequestContextFactory.class.getSimpleName() + "-displayProfile");
    setCachedProfile(userId, document);
    
    return document;
  }

  private static String getGroupingSeparatorFromSymbol(NumberGroupingSymbolLookup passedGroupSymbol) {
    NumberGroupingSymbolLookup groupSymbol = passedGroupSymbol;
    // A null or blank symbol becomes NONE, so the separator element always gets a value.
    if (groupSymbol == null || groupSymbol.isBlankLookupValue()) {
      logger.info("Number Group Symbol Null/Blank? Returning N - None");
      groupSymbol = NumberGroupingSymbolLookup.constants.NONE;
    }
    
    return groupSymbol.trimmedValue();
  }
  
  
  /**
   * Gets the language code of a user using her user id.
   * 
   * @param userId The user's user id.
   * 
   * @return The user's language code.
   */
  private static String getLanguageCode(final String userId) {
    SessionExecutable<String> executable = new SessionExecutable<String>() {
      /**
       * Queries the user's language cd from the database.
       * 
       * @return The user's language code.
       * @throws InvalidMessageException the language code cannot be retrieved
       */
      @Override
      public String execute()  throws InvalidMessageException {
        Query<?> query = createQuery(
            "from User user where user.id = :userId", "Get user Laungage Cd");
        query.bindId("userId", new User_Id(userId));
        query.addResult("LANGUAGE_CD", "user.language");
        Language language = (Language) query.firstRow();
        // A missing language or blank code is rejected here. It never reaches the cache, so the
        // next call queries again.
        if (language == null || StringUtilities.isBlankOrNull(language.getId().getTrimmedValue())) {
          throw new InvalidMessageException("Cannot retrieve language code for user " + "'" + userId + "'");
        }

        return language.getId().getTrimmedValue();
      }
    };
    
    LanguageCachedEntry cachedEntry = getLanguageCached(userId);
    
    if (cachedEntry != null) {
      return cachedEntry.getValue();
    }
    
    String languageCd = executable.doInReadOnlySession(RequestContextFactory.class.getSimpleName() + "-languageCode");
    setLanguageCache(userId, languageCd);
    return languageCd;
  }

  /**
   * Converts the user's external id to the corresponding internal user id.
   * 
   * @param extUser External user name/id.
   * @param caseInsensitiveSearch <code>true</code> for case-insensitive user-name lookup, false otherwise.
   * 
   * @return The internal user identifier for the given user.
   */
  private static String getInternalUserIdFromExternalUserId(final String extUser, final boolean caseInsensitiveSearch) {
    SessionExecutable<String[]> executable = new SessionExecutable<String[]>() {
      /**
       * Finds the row in SC_USER for the given user.
       * 
       * @return An array of Strings holding the USER_ID, F1_SECURITY_HASH and EXT_USER_ID columns from the row in SC_USER for
       *         the given user, or null if the user doesn't exist or a duplicate exists.
       */
      @Override
      public String[] execute() throws Exception {
        PreparedStatement statement = null;
        
        // With case-insensitive search both sides are upper-cased. Names differing only in case,
        // e.g. "abc" and "ABC", still get separate cache entries because the key is the name as
        // passed.
        if (caseInsensitiveSearch) {
          statement = createPreparedStatement(
            "SELECT USER_ID, F1_SECURITY_HASH, EXT_USER_ID FROM SC_USER " +
            "WHERE UPPER(EXT_USER_ID) = UPPER( :user)",
             "Get userId from username");
        } else {
          statement = createPreparedStatement(
            "SELECT USER_ID, F1_SECURITY_HASH, EXT_USER_ID FROM SC_USER WHERE EXT_USER_ID = :user ",
             "Get userId from username");
        }
        try {
          statement.bindString("user", extUser, "EXT_USER_ID");
          List<SQLResultRow> list = statement.list();

          if (list.isEmpty()) {
            // user doesn't exist
            return null;
          }

          // Duplicate external ids are refused rather than choosing one row. The caller then
          // treats the user as not found.
          if (list.size() > 1) {
            logger.warn("More than 1 user with external User Id " + "'" + extUser + "'");
            return null;
          }

          SQLResultRow resultRow = list.get(0);
          return new String[] { resultRow.getString("USER_ID").trim(),
        		  				resultRow.getString("F1_SECURITY_HASH").trim(),
        		  				resultRow.getString("EXT_USER_ID").trim()	};
        } finally {
          if (statement != null) {
            statement.close();
          }
        }
      }
    };
    // Find get userId from cache
    UserCachedEntry cachedEntry = getCachedUser(extUser);
    // A cache hit skips the query and the hash check. A changed user record or hash takes effect
    // only after the TTL expires or a flush.
    if (cachedEntry != null) {
      return cachedEntry.getValue();
    }

    String[] values = executable.doInReadOnlySession(MessageProcessor.class.getSimpleName());    
    if (values == null) {
      return null;
    }

    String user = values[0];
    String securityHash = values[1];
    String externalUserId = values[2];
    
    // The hash binds the internal and external ids together. A row whose hash does not match is
    // refused and not cached, so it is checked again on every message.
    if (!isUserSecurityHashValid(user, externalUserId, securityHash)) {
        logger.error("User security hash doesn't match for userid '" + user + "', external userid '" + extUser + "'");
        return null;
    }

    setCachedUser(extUser, user);
    return user;
  }

  /**
   * Returns a Cache entry if exist.
   * 
   * @param input <String> external user name or external user id
   * @return Cache entry holding the user id, or null
   * 
   */
  private static UserCachedEntry getCachedUser(String input) {
    UserCachedEntry cacheEntry = null;
    
    // A TTL of zero or less disables all three caches. Every get then misses and every set does
    // nothing. The default is 600 s, which gives 600000 ms.
    if (TTL_MILLIS > 0) {
      cacheEntry = USER_NAME_MAP.get(input);
    
      // first check if cache TTL is expired, then evict it
      if (cacheEntry != null  &&  System.currentTimeMillis() > 
                               (cacheEntry.getTimeStamp() + TTL_MILLIS)) {
        USER_NAME_MAP.remove(input);
        cacheEntry = null;
      }
    }
    
    return cacheEntry;
  }

  /**
   * Set user name and user id into cache.
   * 
   * @param input <String> external user name or external user id
   * @param value <String> user id
   */
  private static void setCachedUser(String input, String value) {
    if (TTL_MILLIS > 0) {
      // putIfAbsent keeps the first value stored. A concurrent second lookup for the same key does
      // not replace it.
      USER_NAME_MAP.putIfAbsent(input,
          new UserCachedEntry(System.currentTimeMillis(), value));
    }
  }

  /**
   * Returns a Cache language entry if exist.
   * 
   * @param input <String> user id
   * @return Cache entry holding the language code, or null
   */
  private static LanguageCachedEntry getLanguageCached(String input) {
    LanguageCachedEntry cacheEntry = null;
    
    if (TTL_MILLIS > 0) {
      cacheEntry = USER_LANGUAGE_MAP.get(input);
    
      // first check if cache TTL is expired, then evict it
      if (cacheEntry != null  &&  System.currentTimeMillis() > 
                               (cacheEntry.getTimeStamp() + TTL_MILLIS)) {
        USER_LANGUAGE_MAP.remove(input);
        cacheEntry = null;
      }
    }
    
    return cacheEntry;
  }

  /**
   * Set user id and language into cache.
   * 
   * @param input <String> user id
   * @param value <String> language code
   */
  private static void setLanguageCache(String input, String value) {
    if (TTL_MILLIS > 0) {
      USER_LANGUAGE_MAP.putIfAbsent(input,
          new LanguageCachedEntry(System.currentTimeMillis(), value));
    }
  }

  /**
   * Set user id and display profile into cache.
   * 
   * @param input <String> user id
   * @param document dom4j document
   */
  private static void setCachedProfile(String input, Document document) {
    if (TTL_MILLIS > 0) {
      USER_PROFILE_MAP.putIfAbsent(input, new ProfileCachedEntry(System.currentTimeMillis(), document));
    }
  }

  /**
   * Returns a Cache profile entry if exist.
   * 
   * @param input <String> user id
   * @return Cache entry profile configuration, or null
   */
  private static ProfileCachedEntry getProfileCached(String input) {
    ProfileCachedEntry cacheEntry = null;
    
    if (TTL_MILLIS > 0) {
      cacheEntry = USER_PROFILE_MAP.get(input);
    
      // first check if cache TTL is expired, then evict it
      if (cacheEntry != null  &&  System.currentTimeMillis() > 
                               (cacheEntry.getTimeStamp() + TTL_MILLIS)) {
        USER_PROFILE_MAP.remove(input);
        cacheEntry = null;
      }
    }
    
    return cacheEntry;
  }

  /**
   * Evict User Cache entries
   */
  public static void flushUserCachedEntries() {
    flush();
  }
  
  private static void flush() {
    // Shares LOCK with the default user load, so a flush waits for a load in progress. The default
    // user itself is not cleared.
    synchronized(LOCK) {
      logger.info("User entries cache flushed  ");
      USER_NAME_MAP.clear();
      USER_PROFILE_MAP.clear();
      USER_LANGUAGE_MAP.clear();
    }
  }
  
  /**
   * Determines if the user's security hash is valid.
   * 
   * @param userId The user's user id
   * @param externalUserId The user's external user id
   * @param hash The user's security hash.
   * 
   * @return True if the hash is valid, false otherwise.
   */
  private static boolean isUserSecurityHashValid(String userId, String externalUserId, String hash) {
    // an empty hash is accepted when the user id equals the external user id.
    if (userId.equals(externalUserId) && hash.length() == 0) {
      return true;
    }

    String plaintext = userId + "#" + externalUserId;
    return Cryptography.isAuthentic(plaintext, hash);
  }
  
  /**
   * Cached user id entry
   *
   */
  private static class UserCachedEntry {
    /**
     * Time of insertion in epoch milliseconds, compared against TTL_MILLIS on read.
     */
    private long timeStamp;
    private String value = null;

    public UserCachedEntry(long timeStamp, String value) {
      this.timeStamp = timeStamp;
      this.value = value;
    }

    public long getTimeStamp() {
      return timeStamp;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * Cached language code entry
   *
   */
  private static class LanguageCachedEntry {
    /**
     * Time of insertion in epoch milliseconds, compared against TTL_MILLIS on read.
     */
    private long timeStamp;
    private String value = null;

    public LanguageCachedEntry(long timeStamp, String value) {
      this.timeStamp = timeStamp;
      this.value = value;
    }

    public long getTimeStamp() {
      return timeStamp;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * Cached display profile entry
   *
   */
  private static class ProfileCachedEntry {
    /**
     * Time of insertion in epoch milliseconds, compared against TTL_MILLIS on read.
     */
    private long timeStamp;
    private Document profile = null;

    public ProfileCachedEntry(long timeStamp, Document profile) {
      this.timeStamp = timeStamp;
      this.profile = profile;
    }

    public long getTimeStamp() {
      return timeStamp;
    }

    public Document getProfile() {
      return profile;
    }
  }
}
