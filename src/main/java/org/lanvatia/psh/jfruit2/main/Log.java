/*
 * Configures log4j once for the whole program. The main logger writes to a console appender that
 * passes only ERROR and above, and to the file jfruit2.log. The summary logger gets no appender
 * here, so its INFO lines reach that file through the main logger. The commons logger shares only
 * the console appender. getInstance builds the single instance, and setFollow, setAppend and
 * setLevel retune its appenders and levels afterwards.
 */
package org.lanvatia.psh.jfruit2.main;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.RollingFileAppender;

/**
 * Configuration of log4j for jfruit2.
 */
public final class Log {

   private static volatile Log instance = null;

   private static final Logger logger = Logger.getLogger("org.lanvatia.psh.jfruit2");
   private static final Logger summary = Logger.getLogger("org.lanvatia.psh.jfruit2.summary");
   private static final Logger apache = Logger.getLogger("org.apache.commons");

   /**
    * Builds the instance on the first call and returns the same one afterwards; an IOException
    * from the constructor reaches the caller and leaves the field null.
    */
   public final static Log getInstance() throws IOException {
      if (Log.instance == null) {
         Log.instance = new Log();
      }
      return Log.instance;
   }

   private Log() throws IOException {
      // disable all settable appenders/loggers
      Log.logger.setAdditivity(false);
      // Keeps events off the root logger's appenders and drops any already attached, so only the
      // two appenders added below receive them.
      Log.logger.removeAllAppenders();

      // default levels
      Log.logger.setLevel(Level.WARN);
      Log.summary.setLevel(Level.INFO);
      // Gives the %X{timeJf2} pattern a starting value until the current model age is put under
      // the same key.
      MDC.put("timeJf2", " : 0 00:00");

      // console appender - only display errors
      Layout consoleLayout = new EnhancedPatternLayout("%-5p%X{timeJf2} : %m : at %l%n");

      // same console appender for both loggers
      ConsoleAppender consoleAppender = new ConsoleAppender(consoleLayout, "System.out");
      consoleAppender.setName("console");
      consoleAppender.setThreshold(Level.ERROR);
      consoleAppender.activateOptions();
      Log.logger.addAppender(consoleAppender);
      // The commons logger gets only the console appender, so its messages show only at ERROR or
      // above.
      Log.apache.addAppender(consoleAppender);

      // log file
      Layout fileLayout = new EnhancedPatternLayout("%-5p%X{timeJf2} : %m%n");
      RollingFileAppender fileAppender = new RollingFileAppender(fileLayout, "jfruit2.log");
      // With no backup index, the file is cut back to empty once it passes 200MB instead of being
      // renamed to a backup.
      fileAppender.setMaxBackupIndex(0);
      fileAppender.setMaxFileSize("200MB");
      fileAppender.setName("file");
      fileAppender.setAppend(false);
      fileAppender.activateOptions();
      Log.logger.addAppender(fileAppender);

      this.writeVersion();
   }

   public void setFollow(boolean newValue) {
      ConsoleAppender consoleAppender = (ConsoleAppender) Log.logger.getAppender("console");
      if (consoleAppender != null) {
         consoleAppender.setFollow(newValue);
         consoleAppender.activateOptions();
      }
   }

   public void setAppend(boolean append) {
      Enumeration<?> appenders = Log.logger.getAllAppenders();
      while (appenders.hasMoreElements()) {
         Object appender = appenders.nextElement();
         // RollingFileAppender is a FileAppender, so this matches the jfruit2.log appender;
         // activateOptions reopens the file with the new append mode.
         if (appender instanceof FileAppender) {
            ((FileAppender) appender).setAppend(append);
            ((FileAppender) appender).activateOptions();
         }
      }
   }

   public void setLevel(int verbosity) {
      // Reset first so that a previous -1, which turned the summary OFF, does not persist:
      // setLevel(-1) then setLevel(3) leaves the summary and the main logger both at INFO.
      // Unlisted values such as 7 fall back to WARN, as in the constructor.
      Log.summary.setLevel(Level.INFO);
      switch (verbosity) {
         case -1:
            Log.logger.setLevel(Level.OFF);
            Log.summary.setLevel(Level.OFF);
            break;
         case 0:
            Log.logger.setLevel(Level.FATAL);
            break;
         case 1:
            Log.logger.setLevel(Level.ERROR);
            break;
         case 2:
            Log.logger.setLevel(Level.WARN);
            break;
         case 3:
            Log.logger.setLevel(Level.INFO);
            break;
         case 4:
            Log.logger.setLevel(Level.DEBUG);
            break;
         default:
            Log.logger.setLevel(Level.WARN);
            break;
      }
   }

   // logs version and revision from the jar manifest, if running from a jar
   private void writeVersion() throws IOException {
      URL url = Log.class.getResource("Log.class");
      String protocol = url.getProtocol();

      // A class loaded from a directory gives a file URL, so no version is logged.
      if (!protocol.equalsIgnoreCase("jar")) {
         return;
      }

      JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
      Manifest manifest = jarConnection.getManifest();
      Attributes attributes = manifest.getMainAttributes();

      String version = attributes.getValue("Project-Version");
      String revision = attributes.getValue("Project-Revision");

      Log.summary.info("JAR    : Version=" + version);
      Log.summary.info("JAR    : Revision=" + revision);
   }
}
