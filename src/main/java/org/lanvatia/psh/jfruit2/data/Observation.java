/*
 * Observation data is kept in its given units and checked only that its ages never decrease from
 * one line to the next.
 */
package org.lanvatia.psh.jfruit2.data;

public class Observation extends Data {
	
	@Override
	protected void convertData() {
	}
	
	@Override
	protected void verifData(int b, int e) {
        // Verif ages are non-decreasing
        for (int l=1; l<length; l++) {
            // Equal ages pass, so observations may share a time: ages 60, 60, 120 are accepted,
            // but 120 followed by 60 throws.
            if (ageM[l] < ageM[l - 1]) {
                throw new IllegalArgumentException(
                        "Input file error : invalid value age[" + l + "] " +
                        "(expected to be >= " + (ageM[l - 1]) +
                        ", value=" + ageM[l] + ")");
            }
        }
	}

}
