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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseParameters {
    
    protected final static Logger logger = LoggerFactory.getLogger("org.lanvatia.psh.jfruit2");
    protected final static Logger summary = LoggerFactory.getLogger("org.lanvatia.psh.jfruit2.summary");
    
    protected final String simpleName;
    protected final String prefix;
    
    protected BaseParameters() {
        this.simpleName = this.getClass().getSimpleName().replace("Parameters","");
        this.prefix     = "CONFIG : " + simpleName + ".";
    }
    
    protected abstract void initialyze(Configuration config, HashMap<String,Class<?>> types, HashMap<String,Boolean> editable) 
            throws ConversionException, ConfigurationException, NoSuchElementException;
    
    protected abstract boolean verify() throws ConfigurationException;

    
    protected abstract void print();
    
    protected final Configuration createConfig(File propertiesFile, File xmlFile) throws ConfigurationException {
        
        CompositeConfiguration config = new CompositeConfiguration();
        if (propertiesFile != null) {
            FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new FileBasedConfigurationBuilder<>(PropertiesConfiguration.class)
                    .configure(new Parameters().properties()
                        .setFileName(propertiesFile.getAbsolutePath())
                        .setThrowExceptionOnMissing(true)
                        .setIncludesAllowed(false)
                    );
            
            PropertiesConfiguration properties = builder.getConfiguration();
            config.addConfiguration(properties);
        }
        
        if (xmlFile != null) {
            FileBasedConfigurationBuilder<XMLConfiguration> builder = new FileBasedConfigurationBuilder<>(XMLConfiguration.class)
                    .configure(new Parameters().properties()
                            .setFileName(xmlFile.getAbsolutePath())
                            .setThrowExceptionOnMissing(true)
                            .setIncludesAllowed(false)
                    );
            
            XMLConfiguration xml = builder.getConfiguration();
            config.addConfiguration(xml);
        }
        
        return config;
        
    }
    
    protected final Configuration subset(Configuration config, String section, boolean check) throws ConfigurationException {
        
        Configuration subset = config.subset(section);
        if (check && subset.isEmpty()) throw new ConfigurationException("Configuration subset \"" + section + "\" is empty");
        return subset;
        
    }
    
    protected <T extends Comparable<T>> boolean inList(T value, String name, T... list) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (!Arrays.asList(list).contains(value)) {
            check = false;
            logger.error("Incorrect value : " + simpleName + "." + name + " (value=" + value + ")");
        }
        return check;
        
    }
    
    protected <T> boolean checkLength(T[] values, String name, Integer length) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (values.length != length) {
            check = false;
            logger.error("Array length for field " + simpleName + "." + name + " must be equal to " + length + " (value=" + values.length + ")");            
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || (values[i] instanceof Double && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                }
            }
        }
        return check;
        
    }
    
    protected <T extends Comparable<T>> boolean gtoe(T value, String name, T min) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) < 0) {
            check = false;
            logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + " (value=" + value + ")");
        }
        return check;
        
    }

    protected <T extends Comparable<T>> boolean gtoe(T[] values, String name, T min) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) < 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + "[" + i + "] (value=" + values[i] + ")");
                }
            }
        }
        return check;
        
    }
    
    protected <T extends Comparable<T>> boolean gt(T value, String name, T min) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) <= 0) {
            check = false;
            logger.error("Value out of range : " + min + " < " + simpleName + "." + name + " (value=" + value + ")");
        }
        return check;
        
    }
    
    protected <T extends Comparable<T>> boolean gt(T[] values, String name, T min) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) <= 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " < " + simpleName + "." + name + "[" + i + "] (value=" + values[i] + ")");
                }
            }
        }
        return check;
        
    }
    
    protected <T extends Comparable<T>> boolean ltoe(T value, String name, T max) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(max) > 0) {
            check = false;
            logger.error("Value out of range : " + simpleName + "." + name + " <= " + max + " (value=" + value + ")");
        }
        return check;
        
    }
    
    protected <T extends Comparable<T>> boolean ltoe(T[] values, String name, T max) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(max) > 0) {
                    check = false;
                    logger.error("Value out of range : " + simpleName + "." + name + "[" + i + "] <= " + max + " (value=" + values[i] + ")");
                }
            }
        }
        return check;
        
    }

    protected <T extends Comparable<T>> boolean lt(T value, String name, T max) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(max) >= 0) {
            check = false;
            logger.error("Value out of range : " + simpleName + "." + name + " < " + max + " (value=" + value + ")");
        }
        return check;
        
    }
    
    protected <T extends Comparable<T>> boolean lt(T[] values, String name, T max) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(max) >= 0) {
                    check = false;
                    logger.error("Value out of range : " + simpleName + "." + name + "[" + i + "] < " + max + " (value=" + values[i] + ")");
                }
            }
        }
        return check;
        
    }

    protected <T extends Comparable<T>> boolean gtoe_ltoe(T value, String name, T min, T max) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
            check = false;
            logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + " <= " + max + " (value=" + value + ")");
        }
        return check;
        
    }

    protected <T extends Comparable<T>> boolean gtoe_ltoe(T[] values, String name, T min, T max) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) < 0 || values[i].compareTo(max) > 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + "[" + i + "] <= " + max + " (value=" + values[i] + ")");
                }
            }
        }
        return check;
        
    }
    
    protected <T extends Comparable<T>> boolean gt_ltoe(T value, String name, T min, T max) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) <= 0 || value.compareTo(max) > 0) {
            check = false;
            logger.error("Value out of range : " + min + " < " + simpleName + "." + name + " <= " + max + " (value=" + value + ")");
        }
        return check;
        
    }

    protected <T extends Comparable<T>> boolean gt_ltoe(T[] values, String name, T min, T max) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) <= 0 || values[i].compareTo(max) > 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " < " + simpleName + "." + name + "[" + i + "] <= " + max + " (value=" + values[i] + ")");
                }
            }
        }
        return check;
        
    }
    
    protected <T extends Comparable<T>> boolean gtoe_lt(T value, String name, T min, T max) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) < 0 || value.compareTo(max) >= 0) {
            check = false;
            logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + " < " + max + " (value=" + value + ")");
        }
        return check;
        
    }

    protected <T extends Comparable<T>> boolean gtoe_lt(T[] values, String name, T min, T max) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) < 0 || values[i].compareTo(max) >= 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " <= " + simpleName + "." + name + "[" + i + "] < " + max + " (value=" + values[i] + ")");
                }
            }
        }
        return check;
        
    }

    protected <T extends Comparable<T>> boolean gt_lt(T value, String name, T min, T max) {
        
        boolean check = true;
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else if (value.compareTo(min) <= 0 || value.compareTo(max) >= 0) {
            check = false;
            logger.error("Value out of range : " + min + " < " + simpleName + "." + name + " < " + max + " (value=" + value + ")");
        }
        return check;
        
    }

    protected <T extends Comparable<T>> boolean gt_lt(T[] values, String name, T min, T max) {
        
        boolean check = true;
        if (values == null) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                } else if (values[i].compareTo(min) <= 0 || values[i].compareTo(max) >= 0) {
                    check = false;
                    logger.error("Value out of range : " + min + " < " + simpleName + "." + name + "[" + i + "] < " + max + " (value=" + values[i] + ")");
                }
            }
        }
        return check;
        
    }

    protected <T> boolean isDefined(T value, String name) {
        
        if (value == null || ((value instanceof Double) && Double.isNaN((Double)value))) {
            logger.error("Missing parameter : " + simpleName + "." + name);
            return false;
        }
        return true;
        
    }

    protected <T> boolean isDefined(T[] values, String name) {
        
        boolean check = true;
        if (values == null || values.length == 0) {
            check = false;
            logger.error("Missing parameter : " + simpleName + "." + name);
        } else {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || ((values[i] instanceof Double) && Double.isNaN((Double)values[i]))) {
                    check = false;
                    logger.error("Missing parameter : " + simpleName + "." + name + "[" + i + "]");
                }
            }
        }
        return check;
        
    }
    
    protected boolean isNotEmpty(String value, String name) {
        
        if (value == null) {
            logger.error("Missing parameter : " + simpleName + "." + name);
            return false;
        } else if (value.isEmpty()) {
            logger.error("Parameter is empty: " + simpleName + "." + name);
            return false;
        }
        return true;
        
    }
    
}
