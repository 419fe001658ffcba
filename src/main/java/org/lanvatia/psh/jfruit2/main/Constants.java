package org.lanvatia.psh.jfruit2.main;

/**
 * This class hold all physical constants.
 * 
 *
 */
public final class Constants {

	/**
	 * Enforces that this class can not be instantiated.
	 */
    private Constants() {
	}
    
	/**
	 * This class concerns all mathematical constants.
	 *
	 */
	public static final class Math {
		
		/**
	     * This constant is low enough to avoid underflow when computing with quotient.
	     */
	    public static final double EPSILON = 1.0e-10;
		
		/** M_PI. */
		public static final double M_PI = 3.141592653589793;
		/** M_PI_2. */
		public static final double M_PI_2 = 1.5707963267948966;
		/** M_PI_4. */
		public static final double M_PI_4 = 0.7853981633974483;
		/** M_1_PI. */
		public static final double M_1_PI = 0.3183098861837907;
		/** M_2_PI. */
		public static final double M_2_PI = 0.6366197723675814;
		
		/**
		 * Enforces that this class can not be instantiated.
		 */
		private Math() {
		}
	}
	
	/**
	 * This class concerns the flags of the active models.
	 *
	 */
	public static final class Active {
		/**
		 * Each flag is a distinct bit, so models combine with |. For example, GROWTH | MALATE =
		 * 0b010001 = 17. Result adds outputs for every set bit.
		 */
		public static final int NONE = 0b00000;
		public static final int GROWTH = 0b00001;
		public static final int SUGAR = 0b000010;
		/**
		 * The literals have different widths, but only their values count: 2, 4, 8, 16, 32.
		 */
		public static final int SUGAR2 = 0b000100;
		public static final int CITRATE = 0b001000;
		public static final int MALATE = 0b010000;
		/**
		 * GROWTHQ holds the highest bit (32); a new flag must take an unused bit such as 64.
		 */
		public static final int GROWTHQ = 0b100000;
		
		/**
		 * Enforces that this class can not be instantiated.
		 */
		private Active() {
		}
	}
	
	/**
	 * This class concerns the growth model constants.
	 *
	 */
	public static final class Growth {
		
	    /** Molar mass of sucrose [g mol1]. */
		public static final double M_suc = 342.30;
		/** Molar mass of sorbitol [g mol1]. */
		public static final double M_sor = 182.0;
		/** Molar mass of glucose [g mol1]. */
		public static final double M_glu = 180.0;
		/** Molar mass of fructose [g mol1]. */
		public static final double M_fru = 180.0;
		/** Molar mass of water [g mol1]. */
		public static final double M_w = 18.0;
		/** Universal gas constant [cm3 bar mol1 K1]. */
		public static final double R = 83.14;
		/** Water Diffusion coefficient. */
		public static final double Dw = 1.0;
		/** Sugar Diffusion coefficient. */
		public static final double Ds = 1.6;
		/** Celsius temperature converter to Kelvin. */
		public static final double convertT = 273.15;
		/** Relative humidity. */
		public static final double hf = 0.996; // (dimensionless) 
		public static final double rwtr = 0.6;

		/**
		 * Enforces that this class can not be instantiated.
		 */
		private Growth() {
		}
	}
	
	/**
	 * This class concerns the sugar model constants.
	 *
	 */
	public static final class Sugar {
		/** Constant sugar concentration fruit [mol kg1]. */
		public static final double sigmaSol = 0.40; // (dimensionless)
		/** Reflection coefficient sucrose a support [ADu0]. */
		public static final double sigmaSuc = 0.421;
		/** Reflection coefficient sorbitol lateral path [ADu5]. */
		public static final double sigmaSor = 0.395;
		/** Reflection coefficient glucose vascular sufidil. */
		public static final double sigmaGlu = 0.400;
		/** Reflection coefficient fructose vascular sufidil. */
		public static final double sigmaFru = 0.400;
		/** Reflection coefficient starch lateral path [ADu5]. */
		public static final double sigmaSta = 0.444;
		
		/**
		 * Enforces that this class can not be instantiated.
		 */
		private Sugar() {
		}
	}
	
	/**
	 * This class concerns the citrate model constants.
	 *
	 */
	public static final class Citrate {
        /** Reflection coefficient citrate lateral path */
        public static final double msRef = 1.0;
        /**
         * Grams per mole, so dividing a mass in g by it gives moles. For example, 1.92 g gives
         * 0.01 mol.
         */
        public static final double M_cit = 192.0; //molar mass of citrate[g mol1]

		/**
		 * Enforces that this class can not be instantiated.
		 */
		private Citrate() {
		}
	}
	
	/**
	 * This class concerns the malate model constants.
	 *
	 */
	public static final class Malate {

        /** First dissociation constants for malate (pK) */
        public static final double km1 = java.lang.Math.pow(10, -3.40);
        /** Second dissociation constants for malate (pK) */
        public static final double km2 = java.lang.Math.pow(10, -5.11);
        /** First dissociation constants for citrate (pK) */
        public static final double kc1 = java.lang.Math.pow(10, -3.14);
        /** Second dissociation constants for citrate  (pK) */
        public static final double kc2 = java.lang.Math.pow(10, -4.77);
        /** Third dissociation constants for citrate  (pK) */
        public static final double kc3 = java.lang.Math.pow(10, -6.39);
        /** First dissociation constants for phosphate  (pK) */
        public static final double kp1 = java.lang.Math.pow(10, -2.12);
        /** Second dissociation constants for phosphate  (pK) */
        public static final double kp2 = java.lang.Math.pow(10, -7.21);
        /** Third dissociation constants for phosphate  (pK) */
        public static final double kp3 = java.lang.Math.pow(10, -12.67);
         /** First dissociation constants for glutamate  (pK) */
        public static final double kg1 = java.lang.Math.pow(10, -2.10);
       /** Second dissociation constants for glutamate  (pK) */
        public static final double kg2 = java.lang.Math.pow(10, -9.47);
       /** Universal gas constant [J K1 mol1] */
        public static final double R = 8.314;
        /** Faraday: Charge per mole of electron: [Coulomb mol-1] */
        public static final double F = 96485;
        /** Activity coefficient of protons K+, Mg2+ and Ca2+ */
        public static final double a0 = 1;
        
		/**
		 * Enforces that this class can not be instantiated.
		 */
		private Malate() {
		}
	}
}
