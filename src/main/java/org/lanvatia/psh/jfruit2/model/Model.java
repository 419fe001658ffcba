package org.lanvatia.psh.jfruit2.model;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Model interface.</p>
 *
 */
public interface Model {

    /**
     * Fields in an interface are implicitly public static final, so every implementation shares
     * this one logger, named by package rather than by class.
     */
    public static final Logger logger = LoggerFactory.getLogger("org.lanvatia.psh.jfruit2");

    /**
     * <p>init.</p>
     */
    void init();

    /**
     * <p>getOLength.</p>
     *
     * @return a int.
     */
    int getOLength();

    /**
     * <p>getOutput.</p>
     *
     * @return an array of double.
     */
    double[] getOutput();

    /**
     * <p>compute.</p>
     */
    void compute();

    /**
     * <p>link.</p>
     *
     * @param fms a {@link java.util.ArrayList} object.
     */
    void link(ArrayList<Model> fms);
}
