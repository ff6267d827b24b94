// Stand-in for the framework's database session (the framework can't be had): one JDBC
// connection to the stand-in H2 database (Oracle mode), opened when a statement first needs it. Settings: spl.db.url, spl.db.user,
// spl.db.password. The first connection runs splStandinDb.sql, which creates the tables and
// seed rows that are missing.
package com.norritec.base.support.context;

import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.shared.environ.ApplicationProperties;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class FrameworkSession {

  private static volatile boolean initialized;

  private Connection connection;
  private final boolean readOnly;

  FrameworkSession(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /** A new connection to the stand-in database, created and seeded on first use. */
  public static Connection open() throws SQLException {
    String url = ApplicationProperties.getNullableProperty("spl.db.url");
    Connection con = DriverManager.getConnection(url == null ? "jdbc:h2:mem:spl;MODE=Oracle;DB_CLOSE_DELAY=-1" : url,
        ApplicationProperties.getNullableProperty("spl.db.user"), ApplicationProperties.getNullableProperty("spl.db.password"));
    if (!initialized) {
      synchronized (FrameworkSession.class) {
        if (!initialized) {
          try (InputStream in = FrameworkSession.class.getResourceAsStream("/splStandinDb.sql");
              Statement st = con.createStatement()) {
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\\n")) {
              if (!sql.trim().isEmpty()) {
                st.execute(sql);
              }
            }
          } catch (java.io.IOException e) {
            throw new SQLException("Cannot read splStandinDb.sql", e);
          }
          initialized = true;
        }
      }
    }
    return con;
  }

  public Connection getConnection() {
    if (connection == null) {
      try {
        connection = open();
        connection.setAutoCommit(false);
      } catch (SQLException e) {
        throw new IllegalStateException("Cannot open database connection: " + e.getMessage(), e);
      }
    }
    return connection;
  }

  public PreparedStatement createPreparedStatement(String sql, String description) {
    return new PreparedStatement(this::getConnection, sql);
  }

  /** Commits the work done so far; a read-only session, or one with no connection, never commits. */
  public void commit() {
    if (readOnly || connection == null) {
      return;
    }
    try {
      connection.commit();
    } catch (SQLException e) {
      throw new IllegalStateException("Commit failed: " + e.getMessage(), e);
    }
  }

  void end() {
    if (connection == null) {
      return;
    }
    try {
      connection.rollback();
      connection.close();
    } catch (SQLException e) {
      System.err.println("WARN FrameworkSession - closing: " + e);
    }
  }
}
