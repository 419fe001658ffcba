package org.lanvatia.psh.jfruit2.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.ex.ConversionException;

public class Jfruit2Parameters extends BaseParameters
{
    private Boolean exitOnError = null;
    private Integer verbosity = null;

    private Boolean growth = null;
    private Boolean sugar = null;
    private Boolean sugar2 = null;
    private Boolean citrate = null;
    private Boolean malate = null;

    private int active = 0;

    public boolean getExitOnError() { return exitOnError; }
    public int getVerbosity() { return verbosity; }

    public int getActive() { return active; }
    public boolean getActive(int mask) { return (active & mask) != 0; }

    @Override
    protected void initialyze(
        Configuration config,
        HashMap<String, Class<?>> types,
        HashMap<String, Boolean> editable) throws ConversionException, ConfigurationException, NoSuchElementException
    {
        exitOnError = config.getBoolean("exitOnError", null);
        types.put("jfruit2.exitOnError", boolean.class);
        editable.put("jfruit2.exitOnError", false);

        verbosity = config.getInteger("verbosity", null);
        types.put("jfruit2.verbosity", int.class);
        editable.put("jfruit2.verbosity", false);

        growth = config.getBoolean("growth", null);
        types.put("jfruit2.growth", boolean.class);
        editable.put("jfruit2.growth", false);

        sugar = config.getBoolean("sugar", null);
        types.put("jfruit2.sugar", boolean.class);
        editable.put("jfruit2.sugar", false);

        sugar2 = config.getBoolean("sugar2", null);
        types.put("jfruit2.sugar2", boolean.class);
        editable.put("jfruit2.sugar2", false);

        citrate = config.getBoolean("citrate", null);
        types.put("jfruit2.citrate", boolean.class);
        editable.put("jfruit2.citrate", false);

        malate = config.getBoolean("malate", null);
        types.put("jfruit2.malate", boolean.class);
        editable.put("jfruit2.malate", false);

        active = 0;

        if ((growth != null) && growth) active |= 1;
        if ((sugar != null) && sugar) active |= 1 << 1;
        if ((sugar2 != null) && sugar2) active |= 1 << 2;
        if ((citrate != null) && citrate) active |= 1 << 3;
        if ((malate != null) && malate) active |= 1 << 4;

    }

    @Override
    protected boolean verify() throws ConfigurationException { return verify(simpleName); }
    protected boolean verify(String simpleName) throws ConfigurationException
    {
        boolean check = true;

        // check defined values

        check &= isDefined(exitOnError, "exitOnError");
        // check interval of verbosity
        check &= gtoe_ltoe(verbosity, "verbosity", -1, 4);

        check &= isDefined(growth, "growth");
        check &= isDefined(sugar, "sugar");
        check &= isDefined(sugar2, "sugar2");
        check &= isDefined(citrate, "citrate");
        check &= isDefined(malate, "malate");

        // Sugar and Sugar2 can't run together
        // malate together with growth requires citrate
        // without growth, exactly one other module is active
        if (
          (getActive(1 << 1) && getActive(1 << 2))
          ||
          (getActive(1 << 0) && getActive(1 << 4) && ! getActive(1 << 3) )
          ||
          (
            !getActive(1 << 0)
            && active != (1 << 1)
            && active != (1 << 2)
            && active != (1 << 3)
            && active != (1 << 4)
          )
        )
        {
            check = false;
            logger.error("Model not defined properly : please check boolean values to choose the model");
        }

        return check;
    }
    
    @Override
    protected void print() { print(prefix); }
    protected void print(String prefix)
    {
        summary.info(prefix + "exitOnError=" + this.exitOnError);
        summary.info(prefix + "verbosity=" + this.verbosity);

        summary.info(prefix + "growth=" + this.growth);
        summary.info(prefix + "sugar=" + this.sugar);
        summary.info(prefix + "sugar2=" + this.sugar2);

        summary.info(prefix + "citrate=" + this.citrate);
        summary.info(prefix + "malate=" + this.malate);

    }

}
