package org.lanvatia.psh.jfruit2.main;

public final class Constants {

	private Constants() {
	}

	public static final class Math {
		/** Precision used in numerical computations */
		public static final double EPSILON = 1.0E-10;

		/** Pi */
		public static final double M_PI = 3.1415926535897932384626433832795028841971693993742;

		/** Half pi : pi/2 */
		public static final double M_PI_2 = 1.5707963267948966192313216916397514420985846996871;

		/** Quarter pi : pi/4 */
		public static final double M_PI_4 = 0.78539816339744830961566084581987572104929234984377;

		/** Pi inverse : 1/pi */
		public static final double M_1_PI = 0.31830988618379067153776752674502872406891929148091;

		/** Two time pi inverse : 2/pi */
		public static final double M_2_PI = 0.63661977236758134307553505349005744813783858296183;

		private Math() {
		}

	}

	public static final class Active {

		/** Do not compute any values */
		public static final int NONE = 0x00;
		/** Compute growth values */
		public static final int GROWTH = 0x01;
		public static final int SUGAR = 0x02;
		public static final int SUGAR2 = 0x04;
		public static final int CITRATE = 0x08;
		/** Compute malate values */
		public static final int MALATE = 0x10;
		public static final int GROWTHQ = 0x20;

		private Active() {
		}

	}

	public static final class Growth {
		/* sucrose const ////// */
		public static final double M_suc = 342.3; /* kg per mol */
		/* Sorbitol and fructose const ////// */
		public static final double M_sor = 182.; /* kg per mol */
		/* glucose const ////// */
		public static final double M_glu = 180.; /* kg per mol */
		/* fructose const ////// */
		public static final double M_fru = 180.; /* kg per mol */
		/* water  const ////// */
		public static final double M_w = 18.; /* kg per mol */
		public static final double R = 83.14; /* per bar per °K */

		/* diffusion coeffecents in cell ///// */
		public static final double Dw = 1.; /* in cm2 per day */
		public static final double Ds = 1.6; /* in cm2 per day */

		public static final double convertT = 273.15; /* Conversion °C to °K */
		public static final double hf = 0.996;
		public static final double rwtr = 0.6;

		private Growth() {
		}

	}

	public static final class Sugar {
		public static final double sigmaSol = 0.40; // solute reflection coefficient FIXME ??? et constantes suivantes
		public static final double sigmaSuc = 0.421;
		public static final double sigmaSor = 0.395;
		public static final double sigmaGlu = 0.400;
		public static final double sigmaFru = 0.400;
		public static final double sigmaSta = 0.444;

		private Sugar() {
		}

	}

	public static final class Citrate {
		public static final double msRef = 1.0;
		public static final double M_cit = 192.; /* kg per mol */

		private Citrate() {
		}

	}

	/**
	 * Constants for malic acid
	 */
	public static final class Malate {

		private Malate() {
		}

		public static final double km1 = java.lang.Math.pow(10.0, -3.400); // constantes de dissociation de l'acide malique
		public static final double km2 = java.lang.Math.pow(10.0, -5.110);
		public static final double kc1 = java.lang.Math.pow(10.0, -3.140); // constantes de dissociation de l'acide citrique
		public static final double kc2 = java.lang.Math.pow(10.0, -4.770);
		public static final double kc3 = java.lang.Math.pow(10.0, -6.390);
		public static final double kp1 = java.lang.Math.pow(10.0, -2.120); // constantes de dissociation de l'acide phosphorique
		public static final double kp2 = java.lang.Math.pow(10.0, -7.210);
		public static final double kp3 = java.lang.Math.pow(10.0, -12.670);
		/* kg1 et kg2 sont les constantes de dissociation de l'acide gluconique */
		/* Gluconic acid is only used for its electrochemical activity. */
		public static final double kg1 = java.lang.Math.pow(10.0, -2.10);
		public static final double kg2 = java.lang.Math.pow(10.0, -9.47);

		/* gas constant per electrique charge per °K */
		public static final double R = 8.314;
		public static final double F = 96485.0;
		public static final double a0 = 1.0;

	}

}
