package org.lanvatia.psh.jfruit2.data;

import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.main.Constants.Active;
import org.lanvatia.psh.jfruit2.main.Constants.Growth;

/**
 * This classe take care of the input datas.
 *
 */
public class Input extends Data {
	
	/** Necessary headers for growth computing model. */
	private final String[] growthHeader = {"age_d", "age_x", "t",
			                               "h_a", "psi_x", "cpm", "rho"};
	/** Necessary headers for growth computing model with pif0 input. */
	private final String[] growthHeaderPiF0 = {"age_d", "age_x", "t",
			                                   "h_a", "psi_x", "cpm", "rho",
			                                   "pif0"};
	/** Necessary headers for sugar computing model. */
	private final String[] sugarHeader = {"age_d", "age_x", "t",
			                              "w", "s", "us", "rf"};
	/** Necessary headers for sugar2 computing model. */
	private final String[] sugar2Header = {"age_d", "age_x", "t",
			                               "us", "rf"};
	/** Necessary headers for citrate computing model. */
	private final String[] citrateHeader = {"age_d", "age_x",
						                    "w", "s", "rf", "ms"};
	/** Necessary headers for malate computing model. */
	private final String[] malateHeader = {"age_d", "age_x", "t",
			                               "cit", "pho", "glu", "k", "mg", "ca"};
	/** Necessary headers for growthCitMal computing model. */
	private final String[] growthCitMalHeader = {"age_d", "age_x", "t",
												 "h_a", "psi_x", "cpm", "rho",
			                                     "pho", "glu", "k", "mg", "ca"};
	/** Necessary headers for growthQ computing model with sugar model 1. */
	private final String[] growthQHeaderSugar1 = {"age_d", "age_x", "t",
			                                      "h_a", "psi_x", "dm", "rho",
			                                      "sor", "suc", "glu", "fru"};
	/** Necessary headers for growthQ computing model with sugar model 2. */
	private final String[] growthQHeaderSugar2 = {"age_d", "age_x", "t",
			                                      "h_a", "psi_x", "dm", "rho",
			                                      "sol"};

	
	/**
	 * Constructor
	 * 
	 * @param paramFct	ParametersFactory
	 */
	public Input(ParametersFactory paramFct) {
		// The header depends on the active flags. GROWTH is tested as a bit, so any set containing
		// it takes a growth header. The other models compare with ==, so they match only when
		// their flag is the only one set; any other mix leaves the header unset.
		super();
		active = paramFct.getJfruit2Param().getActive();
		if ((active & Active.GROWTH) != 0) {
			if ((active & Active.MALATE) == 0) {
				// A PiF0 function of 2 needs the extra "pif0" input column.
				if (paramFct.getGrowthParam().getPiF0Func() == 2) {
					super.setHeader(growthHeaderPiF0);
				} else {
					super.setHeader(growthHeader);
				}
			} else {
				super.setHeader(growthCitMalHeader);
			}
		} else if (active == Active.SUGAR) {
			super.setHeader(sugarHeader);
		} else if (active == Active.SUGAR2) {
			super.setHeader(sugar2Header);
		} else if (active == Active.CITRATE) {
			super.setHeader(citrateHeader);
		} else if (active == Active.MALATE) {
			super.setHeader(malateHeader);
		} else if (active == Active.GROWTHQ) {
			// Sugar model 1 reads four separate sugar columns; any other value reads a single
			// "sol" column.
			if (paramFct.getGrowthQParam().getSugarModel() == 1) {
				super.setHeader(growthQHeaderSugar1);
			} else {
				super.setHeader(growthQHeaderSugar2);
			}
		}
	}

	@Override
	protected void convertData() {
		// Converts in place, so each call shifts the values again; it must run once per read. With
		// GROWTH set: t 20 becomes 293.15 K, h_a 85 becomes 0.85, cpm 500 becomes 0.5. Citrate
		// input has no t column, so it is left unconverted.
		if ((active & Active.GROWTH) != 0) {
			// convert °C to K, % to decimal and g to kg
			for (int l = 0; l < length; l++) {
				data.get(0)[l] += Growth.convertT;//0 mean Tf
				data.get(1)[l] /= 100;//1 mean h_a
				data.get(3)[l] /= 1000;//3 mean cpm
			}
		} else if (active == Active.SUGAR) {
			// convert °C to K
			for (int l = 0; l < length; l++) {
				data.get(0)[l] += Growth.convertT;//0 mean Tf
			}
		} else if (active == Active.SUGAR2) {
			// convert °C to K
			for (int l=0; l<length; l++) {
				data.get(0)[l] += Growth.convertT;//0 mean Tf
			}
		} else if (active == Active.MALATE) {
			// convert °C to K
			for (int l=0; l<length; l++) {
				data.get(0)[l] += Growth.convertT;//0 mean Tf
			}
		}
	}

	@Override
	protected void verifData(int b, int e) {
        // Verif length (1440 minutes per day)
		int expected = (e - b + 1) * (1440 / getDelta());
        if (length != expected) {
        	throw new IllegalArgumentException(
                    "Input error : invalid length " +
                    "(expected to be = " + expected +
                    ", value=" + length + ")");
        }
        // Verif age continue with + delta
        for (int l=1; l<length; l++) {
            // Ages must rise by exactly delta, so a gap, repeat or reordering rejects the whole
            // input.
            if (ageM[l] != ageM[l - 1] + getDelta()) {
                throw new IllegalArgumentException(
                        "Input error : invalid value age[" + l + "] " +
                        "(expected to be = " + (ageM[l - 1] + getDelta()) +
                        ", value=" + ageM[l] + ")");
            }
        }
	}

}
