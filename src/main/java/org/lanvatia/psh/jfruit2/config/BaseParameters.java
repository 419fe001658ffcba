package org.lanvatia.psh.jfruit2.config;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.CompositeConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;
import org.apache.log4j.Logger;

/**
 * Base class for reading configuration files
 */
public abstract class BaseParameters {

    /**
     * Validation errors go to logger. print() dumps go to the separate summary logger.
     */
    protected static final Logger logger = Logger.getLogger("org.lanvatia.psh.jfruit2");
    protected static final Logger summary = Logger.getLogger("org.lanvatia.psh.jfruit2.summary");
    /**
     * Section name used in every error message: CitrateParameters becomes "Citrate" and
     * Jfruit2Parameters becomes "Jfruit2". replace removes every "Parameters" in the class name,
     * not only a trailing one.
     */
    protected final String simpleName = getClass().getSimpleName().replace("Parameters", "");
    /**
     * Prefix for summary lines, so a dump line reads like "CONFIG : Citrate.k10=0.5".
     */
    protected final String prefix = "CONFIG : " + simpleName + ".";

    /**
     * Reads this group's values from its subset and records each registered key's type and
     * editability in types and editable. The subclasses read every value with a null or NaN
     * default, so an absent key is left for verify() to report. A present value that cannot be
     * converted raises ConversionException.
     */
    protected abstract void initialyze(Configuration config, HashMap<String, Class<?>> types, HashMap<String, Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException;

    /**
     * Check that the fields are correct.
     *
     * @return True if all the fields are correct
     * @throws ConfigurationException if problema occur when verify parameters
     */
    protected abstract boolean verify() throws ConfigurationException;

    /**
     * Writes the current values to the summary logger, one line per field, each starting with
     * prefix.
     */
    protected abstract void print();

    /**
     * Returns a Configuration from a properties ou XML file
     *
     * @param propertiesFile Properties file
     * @param xmlFile        XML file
     * @return Configuration
     * @throws ConfigurationException if problema occur when read file
     */
    protected final Configuration createConfig(File propertiesFile, File xmlFile) throws ConfigurationException {
        // A CompositeConfiguration returns a key's value from the first added configuration that
        // holds it. A key in the properties file therefore overrides the same key in the XML file.
        // With both files null the result is an empty configuration.
        CompositeConfiguration config = new CompositeConfiguration();

        if (propertiesFile != null) {
            // Includes are disabled, so only this one properties file is read. A missing or
            // unreadable file makes getConfiguration throw ConfigurationException.
            FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new FileBasedConfigurationBuilder<>(PropertiesConfiguration.class).configure(new Parameters().properties().setFileName(propertiesFile.getAbsolutePath()).setThrowExceptionOnMissing(true).setIncludesAllowed(false));
            config.addConfiguration(builder.getConfiguration());
        }

        if (xmlFile != null) {
            // Added second, so it only supplies keys the properties file does not define.
            FileBasedConfigurationBuilder<XMLConfiguration> builder = new FileBasedConfigurationBuilder<>(XMLConfiguration.class).configure(new Parameters().xml().setFileName(xmlFile.getAbsolutePath()).setThrowExceptionOnMissing(true));
            config.addConfiguration(builder.getConfiguration());
        }

        return config;
    }

    /**
     * Returns a Configuration subset
     *
     * @param config  Configuration
     * @param section Subset name
     * @return Subset
     */
    protected final Configuration subset(Configuration config, String section, boolean check) throws ConfigurationException {
        // The subset strips the section prefix: "Citrate.k10" is read as "k10". Section names are
        // case-sensitive.
        Configuration subset = config.subset(section);

        // With check false, an absent section is accepted as an empty configuration. Every value
        // then falls back to its default, and verify() reports each one as missing.
        if (check && subset.isEmpty()) {
            throw new ConfigurationException("Configuration subset \"" + section + "\" is empty");
        }

        return subset;
    }

    /**
     * Check that the specified value is in the list of expected values.
     *
     * @param <T>   Comparable
     * @param value VAlue to be checked
     * @param name  Field name
     * @param list  List of possible values
     * @return True if the value is one of those expected
     */
    protected <T extends Comparable<T>> boolean inList(final T value, final String name, final T... list) {
        boolean check = true;

        // All validators treat null, and a Double NaN, as missing. NaN is the default the
        // subclasses use for unset doubles. Failures are logged and returned as false rather than
        // thrown, so verify() can collect every error in one pass.
        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (!Arrays.asList(list).contains(value)) {
            check = false;
            logger.error("Incorrect value : " + simpleName + "." + name + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the length of the specified array is as expected.
     *
     * @param <T>     Comparable
     * @param values  Values to be checked
     * @param name    Field name
     * @param length  Length expected
     * @return True if the length is correct and values are defined
     */
    protected <T> boolean checkLength(final T[] values, final String name, final Integer length) {
        boolean check = true;

        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (values.length != length) {
            check = false;
            logger.error("Array length for field " + simpleName + "." + name + " must be equal to " + length + " (value=" + values.length + ")");
        } else {
            // No early exit, so every missing index is logged.
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is greater or equal to the lower bound
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @param min   Lowerbound
     * @return True if the value is greater or equal to the lower bound
     */
    protected <T extends Comparable<T>> boolean gtoe(final T value, final String name, final T min) {
        boolean check = true;

        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) < 0) {
            check = false;
            logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the specified values are greater or equal to the lower bound
     *
     * @param <T>    Comparable
     * @param values Values to be checked
     * @param name   Field name
     * @param min    Lowerbound
     * @return True if the values are greater or equal to the lower bound
     */
    protected <T extends Comparable<T>> boolean gtoe(final T[] values, final String name, final T min) {
        boolean check = true;

        // A null array counts as missing, but an empty one passes because the bound is applied per
        // element. Of the array checks, only isDefined rejects an empty array.
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            // Each bad index gets its own error line. The loop does not stop at the first one.
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) < 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + "[" + i + "]" + " (value=" + values[i] + ")");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is strictly greater to the lower bound
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @param min   Lowerbound
     * @return True if the value is greater to the lower bound
     */
    protected <T extends Comparable<T>> boolean gt(final T value, final String name, final T min) {
        boolean check = true;

        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) <= 0) {
            check = false;
            logger.error("Value out of range : " + min + " < " + simpleName + "." + name + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the specified values are strictly greater to the lower bound
     *
     * @param <T>    Comparable
     * @param values Values to be checked
     * @param name   Field name
     * @param min    Lowerbound
     * @return True if the values are greater to the lower bound
     */
    protected <T extends Comparable<T>> boolean gt(final T[] values, final String name, final T min) {
        boolean check = true;

        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) <= 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " < " + simpleName + "." + name + "[" + i + "]" + " (value=" + values[i] + ")");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is less or equal to the upper bound
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @param max   Upperbound
     * @return True if the value is less or equal to the upper bound
     */
    protected <T extends Comparable<T>> boolean ltoe(final T value, final String name, final T max) {
        boolean check = true;

        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(max) > 0) {
            check = false;
            logger.error("Value out of range : " + simpleName + "." + name + " <= " + max + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the specified values are less or equal to the upper bound
     *
     * @param <T>    Comparable
     * @param values Values to be checked
     * @param name   Field name
     * @param max    Upperbound
     * @return True if the values are less or equal to the upper bound
     */
    protected <T extends Comparable<T>> boolean ltoe(final T[] values, final String name, final T max) {
        boolean check = true;

        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(max) > 0) {
                    check = false;
                    logger.error("Value out of range : " + simpleName + "." + name + "[" + i + "]" + " <= " + max + " (value=" + values[i] + ")");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is strictly less to the upper bound
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @param max   Upperbound
     * @return True if the value is less to the upper bound
     */
    protected <T extends Comparable<T>> boolean lt(final T value, final String name, final T max) {
        boolean check = true;

        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(max) >= 0) {
            check = false;
            logger.error("Value out of range : " + simpleName + "." + name + " < " + max + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the specified values are strictly less to the upper bound
     *
     * @param <T>    Comparable
     * @param values Values to be checked
     * @param name   Field name
     * @param max    Upperbound
     * @return True if the value is less to the upper bound
     */
    protected <T extends Comparable<T>> boolean lt(final T[] values, final String name, final T max) {
        boolean check = true;

        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(max) >= 0) {
                    check = false;
                    logger.error("Value out of range : " + simpleName + "." + name + "[" + i + "]" + " < " + max + " (value=" + values[i] + ")");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is within the bounds
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @param min   Lowerbound
     * @param max   Upperbound
     * @return True if the value is within the bounds
     */
    protected <T extends Comparable<T>> boolean gtoe_ltoe(final T value, final String name, final T min, final T max) {
        boolean check = true;

        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
            check = false;
            logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + " <= " + max + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the specified values are within the bounds
     *
     * @param <T>    Comparable
     * @param values Values to be checked
     * @param name   Field name
     * @param min    Lowerbound
     * @param max    Upperbound
     * @return True if the value is within the bounds
     */
    protected <T extends Comparable<T>> boolean gtoe_ltoe(final T[] values, final String name, final T min, final T max) {
        boolean check = true;

        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) < 0 || values[i].compareTo(max) > 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + "[" + i + "]" + " <= " + max + " (value=" + values[i] + ")");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is within the bounds
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @param min   Lowerbound
     * @param max   Upperbound
     * @return True if the value is within the bounds
     */
    protected <T extends Comparable<T>> boolean gt_ltoe(final T value, final String name, final T min, final T max) {
        boolean check = true;

        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) <= 0 || value.compareTo(max) > 0) {
            check = false;
            logger.error("Value out of range : " + min + " < " + simpleName + "." + name + " <= " + max + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the specified values are within the bounds
     *
     * @param <T>    Comparable
     * @param values Values to be checked
     * @param name   Field name
     * @param min    Lowerbound
     * @param max    Upperbound
     * @return True if the value is within the bounds
     */
    protected <T extends Comparable<T>> boolean gt_ltoe(final T[] values, final String name, final T min, final T max) {
        boolean check = true;

        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) <= 0 || values[i].compareTo(max) > 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " < " + simpleName + "." + name + "[" + i + "]" + " <= " + max + " (value=" + values[i] + ")");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is within the bounds
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @param min   Lowerbound
     * @param max   Upperbound
     * @return True if the value is within the bounds
     */
    protected <T extends Comparable<T>> boolean gtoe_lt(final T value, final String name, final T min, final T max) {
        boolean check = true;

        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) < 0 || value.compareTo(max) >= 0) {
            check = false;
            logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + " < " + max + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the specified values are within the bounds
     *
     * @param <T>    Comparable
     * @param values Values to be checked
     * @param name   Field name
     * @param min    Lowerbound
     * @param max    Upperbound
     * @return True if the value is within the bounds
     */
    protected <T extends Comparable<T>> boolean gtoe_lt(final T[] values, final String name, final T min, final T max) {
        boolean check = true;

        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) < 0 || values[i].compareTo(max) >= 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + "[" + i + "]" + " < " + max + " (value=" + values[i] + ")");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is within the bounds
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @param min   Lowerbound
     * @param max   Upperbound
     * @return True if the value is within the bounds
     */
    protected <T extends Comparable<T>> boolean gt_lt(final T value, final String name, final T min, final T max) {
        boolean check = true;

        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) <= 0 || value.compareTo(max) >= 0) {
            check = false;
            logger.error("Value out of range : " + min + " < " + simpleName + "." + name + " < " + max + " (value=" + value + ")");
        }

        return check;
    }

    /**
     * Check that the specified values are within the bounds
     *
     * @param <T>    Comparable
     * @param values Values to be checked
     * @param name   Field name
     * @param min    Lowerbound
     * @param max    Upperbound
     * @return True if the value is within the bounds
     */
    protected <T extends Comparable<T>> boolean gt_lt(final T[] values, final String name, final T min, final T max) {
        boolean check = true;

        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) <= 0 || values[i].compareTo(max) >= 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " < " + simpleName + "." + name + "[" + i + "]" + " < " + max + " (value=" + values[i] + ")");
                }
            }
        }

        return check;
    }

    /**
     * Check that the specified value is defined (not null and not NaN)
     *
     * @param <T>   Comparable
     * @param value Value to be checked
     * @param name  Field name
     * @return True if the value is defined (not null and not NaN)
     */
    protected <T> boolean isDefined(final T value, final String name) {
        // Only a Double gets the NaN test. Any other non-null value, including a Float NaN, counts
        // as defined.
        if (value == null || (value instanceof Double && Double.isNaN((Double) value))) {
            logger.error("Missing parameter : " + simpleName + "." + name);
            return false;
        }

        return true;
    }

    /**
     * Unlike the bound checks, this check treats an empty array as missing.
     */
    protected <T> boolean isDefined(final T[] values, final String name) {
        boolean check = true;

        if (values == null || values.length == 0) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double) values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                }
            }
        }

        return check;
    }

    /**
     * Null and empty are reported with different messages. A string of blanks passes.
     */
    protected boolean isNotEmpty(String s, final String name) {
        if (s == null) {
            logger.error("Missing parameter : " + simpleName + "." + name);
            return false;
        } else if (s.isEmpty()) {
            logger.error("Parameter is empty: " + simpleName + "." + name);
            return false;
        }

        return true;
    }
}
