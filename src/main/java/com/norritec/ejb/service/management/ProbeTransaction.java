package com.norritec.ejb.service.management;

import com.norritec.base.api.service.PageHeader;
import com.norritec.base.api.service.RequestContext;
import com.norritec.base.api.service.ServiceDispatcher;
import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.domain.oem.OEMTargetEntryHelper;
import com.norritec.base.support.context.FrameworkSession;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.base.support.context.SessionHolder;
import com.norritec.shared.common.Cryptography;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.common.cryptography.KeyStoreWrapper;
import com.norritec.shared.common.cryptography.truststore.TrustStoreWrapper;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * This services class provides methods to check connectivity with application and business servers and database
 * connectivity.
 * 
 * 
 */
public class ProbeTransaction extends ManagedResource implements ProbeTransactionMBean {
    /**
     * Converts System.nanoTime differences to whole milliseconds by truncation, so 2,900,000 ns is
     * reported as 2 ms.
     */
    private static final long NANOS_PER_MILLI = 1000000L;
    private static final Logger logger = LoggerFactory.getLogger(ProbeTransaction.class);

    /**
     * Validates the trust keystore file.
     * 
     * @param fileProperty
     *            The keystore file properety.
     * @return <code>true</code> if the keystore file is exist.
     */
    private static boolean isTrustStoreFileExist(String fileProperty) {
        File file = null;
        if (!StringUtilities.isBlankOrNull(fileProperty)) {
            file = new File(fileProperty);
        }
        if (file != null && file.exists())
            return true;

        logger.error("Trust store file does not exist");
        return false;
    }

    /**
     * Checks connectivity to the application server.
     * 
     * @return String containing the results of the service
     */
    public String checkApplicationServer() {
        String results = "";
        String urlString = "";
        // A null result means no configuration could be read, and the method returns a message
        // instead of probing. Properties missing from a non-null result are concatenated as the
        // text "null" into the URL.
        Properties props = OEMTargetEntryHelper.getEnvironIniProperties(null);
        if (props == null) {
            return "Unable to get App server URL from configuration";
        } else {
            // Find the port for the website
            String sslPort = props.getProperty("WEB_WLSSLPORT");
            // HTTPS is used only when WEB_WLSSLPORT is non-blank; otherwise the probe uses plain
            // HTTP on WEB_WLPORT.
            if (!StringUtilities.isBlankOrNull(sslPort)) {
                urlString = "https://" + props.getProperty("WEB_WLHOST") + ":" + sslPort + "/"
                    + props.getProperty("WEB_CONTEXT_ROOT");

                try {
                    URL url = new URL(urlString);
                    // The timer starts before the trust store is loaded, so the reported time
                    // includes keystore loading and TLS setup as well as the request.
                    long startTime = System.nanoTime();
                    KeyStoreWrapper wrapper = TrustStoreWrapper.getInstance();
                    // When the trust store file is missing, this method returns null rather than a
                    // message, and the reason appears only in the log.
                    if (isTrustStoreFileExist(wrapper.getFilename())) {
                        try (FileInputStream fileInputStream = new FileInputStream(wrapper.getFilename())) {
                            // Decrypt the password (it is usually encrypted) and load the trust store
                            String truststorePassword = Cryptography.decryptIfNeeded(String.copyValueOf(wrapper
                                .getKeyStorePassword()));
                            KeyStore ouafTrustStore = wrapper.getKeyStore();
                            // The store must be loaded before tmf.init, because initialising a
                            // factory with an unloaded KeyStore throws.
                            ouafTrustStore.load(fileInputStream, truststorePassword.toCharArray());

                            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                                .getDefaultAlgorithm());
                            tmf.init(ouafTrustStore);

                            SSLContext context = SSLContext.getInstance("TLS");
                            // Null key managers mean no client certificate is offered, and a null
                            // SecureRandom selects the default source.
                            context.init(null, tmf.getTrustManagers(), null);

                            // The cast holds because the URL was built with the https scheme.
                            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

                            // Attach the security context to the HTTP connection to validate
                            // the server certificate
                            con.setSSLSocketFactory(context.getSocketFactory());

                            // getResponseCode sends the request. Any HTTP status, including 4xx
                            // and 5xx, is reported as a response, and only exceptions become error
                            // text.
                            int responseCode = con.getResponseCode();
                            con.disconnect();
                            long endTime = System.nanoTime();
                            long elapsedTime = (endTime - startTime) / NANOS_PER_MILLI;
                            results = "Response code: " + responseCode + " in " + elapsedTime + " ms";
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Every failure in this branch ends up as the returned text, including a
                    // malformed URL, a keystore load or a TLS handshake.
                    results = "Error connecting to web server: " + e.getLocalizedMessage();
                }
            } else {
                urlString = "http://" + props.getProperty("WEB_WLHOST") + ":" + props.getProperty("WEB_WLPORT") + "/"
                    + props.getProperty("WEB_CONTEXT_ROOT");
                try {
                    URL url = new URL(urlString);
                    long startTime = System.nanoTime();
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    int responseCode = con.getResponseCode();
                    con.disconnect();
                    long endTime = System.nanoTime();
                    long elapsedTime = (endTime - startTime) / NANOS_PER_MILLI;
                    results = "Response code: " + responseCode + " in " + elapsedTime + " ms";
                } catch (Exception e) {
                    results = "Error connecting to web server: " + e.getLocalizedMessage();
                }

            }
        }
        return results;
    }

    /**
     * Checks connectivity to the business application server.
     * 
     * @return String containing the results of the service
     */
    public String checkBusinessApplicationServer() {
        // The read result is discarded. Only whether readItem completes or throws, and how long it
        // takes, goes into the result.
        String results = "";
        try {
            long startTime = System.nanoTime();
            // Read a service to exercise the business server
            ServiceDispatcher.readItem("F1CLUSTP", new PageHeader(), new RequestContext());
            long endTime = System.nanoTime();
            long elapsedTime = (endTime - startTime) / NANOS_PER_MILLI;
            results = "Executed service in " + elapsedTime + " ms";
        } catch (Exception e) {
            results = "Error executing service: " + e.getLocalizedMessage();
        }
        return results;
    }

    /**
     * Checks connectivity to the database.
     * 
     * @return String containing the results of the service
     */
    public String checkDatabaseConnectivity() {
        // execute the SQL in a read-only SessionExecutable; a connectivity failure is returned as the result
        SessionExecutable<String> exec = new SessionExecutable<String>() {
            @Override
            public String execute() throws Exception {
                // The query reads no table data, so the time mainly covers the database round
                // trip.
                String sql = "SELECT SYSDATE FROM DUAL";
                FrameworkSession session = SessionHolder.getSession();
                // An exception here is outside the try below and propagates out of execute instead
                // of becoming result text.
                PreparedStatement statement = session.createPreparedStatement(sql, "ProbeTransaction");
                try {
                    long startTime = System.nanoTime();
                    statement.firstRow(); // the read will be done when the row is retrieved
                    long endTime = System.nanoTime();
                    long elapsedTime = (endTime - startTime) / NANOS_PER_MILLI;
                    return "Successfully connected to database in " + elapsedTime + " ms";
                } catch (Exception e) {
                    return "Error connecting to database: " + e.getLocalizedMessage();
                } finally {
                    // Closed in finally so the statement is released whether firstRow succeeds or
                    // throws.
                    statement.close();
                }
            }
        };

        return exec.doInReadOnlySession("ProbeTransaction", new RequestContext());

    }

    /**
     * Used within the object name.
     * 
     * @return the constant value
     */
    protected String getParameters() {
        return "name=ProbeTransactionMBean";
    }

}
