package org.lanvatia.psh.jfruit2.model;

import java.util.ArrayList;

import org.lanvatia.psh.jfruit2.config.GrowthQParameters;
import org.lanvatia.psh.jfruit2.config.ParametersFactory;
import org.lanvatia.psh.jfruit2.data.Input;
import org.lanvatia.psh.jfruit2.main.Constants;
import org.lanvatia.psh.jfruit2.main.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Classe GrowthQ.</p>
 *
 */
public class GrowthQ implements Model {

    private static final Logger logger = LoggerFactory.getLogger("org.lanvatia.psh.jfruit2");
    // Static variable (param)
    private GrowthQParameters p;
    private Input input;
    // Entry variables
    private double temp;
    private double ha;
    private double psiX;
    private double dry_mass;
    private double rho;
    // sugar (for sugar model 1)
    private double sorbitolConcent;
    private double sucroseConcent;
    private double glucoseConcent;
    private double fructoseConcent;
    // sugar (for sugar model 2)
    private double solubleConcent;
    // Internal variables
    private double waterBalance;
    private double water;
    private double fresh_mass;
    // transient
    private int i;
    // output
    private double[] output;
    private int oLength;
    // internal variables
    private double prev_dry_mass;
    private double fruitArea;

    /** {@inheritDoc} */
    @Override
    public int getOLength() {
        return oLength;
    }

    /** {@inheritDoc} */
    @Override
    public double[] getOutput() {
        // The same array is refilled on every call, in the order balance, water, fresh mass,
        // matching oLength.
        i = 0;
        // bilan hydrique du pas de temps (g)
        output[i++] = waterBalance;
        // quantité nette d'eau (g)
        output[i++] = water;
        // masse fraîche (g)
        output[i++] = fresh_mass;
        return output;
    }

    /**
     * Constructeur de la classe GrowthQ.
     *
     * @param input a {@link org.lanvatia.psh.jfruit2.data.Input} object.
     * @param pf a {@link org.lanvatia.psh.jfruit2.config.ParametersFactory} object.
     */
    public GrowthQ(Input input, ParametersFactory pf) {
        // init param
        this.input = input;
        this.p = pf.getGrowthQParam();
        oLength = 3;

        output = new double[oLength];
    }

    @Override
    public void init() {
        fresh_mass = p.getFresh_mass0();
        input.resetLine();
        // Column 3 is the same dry mass column read in compute, so the first step's dry mass
        // change is measured against the first input line.
        prev_dry_mass = input.getData(3);
    }

    @Override
    public void compute() {

        // Récupération des entrées
        i = 0;
        // Integer division turns the age in minutes into whole days, so 2879 minutes gives day 1;
        // the day number only moves after a full 1440 minutes.
        int dab = input.getAgeM() / 1440;
        // Column order is fixed: 0 temperature, 1 humidity, 2 xylem potential, 3 dry mass, 4 rho,
        // then any sugar columns from index 5.
        temp = input.getData(i++);
        ha = input.getData(i++);
        psiX = input.getData(i++);
        dry_mass = input.getData(i++);
        rho = input.getData(i++);

        // récupération des entrées selon le modèle de sucre
        switch (p.getSugarModel()) {
            case 1:
                // OSSE CITRUS
                sorbitolConcent = input.getData(i++);
                sucroseConcent = input.getData(i++);
                glucoseConcent = input.getData(i++);
                fructoseConcent = input.getData(i++);
                break;
            case 2:
                // TOMATE
                solubleConcent = input.getData(i++);
                break;
            default:
                // NO SUGAR
                break;
        }

        // evolution of the fruit area
        fruitArea = p.getSurf1() * Math.pow(fresh_mass, p.getSurf2());

        // calculate surface area of the fruit = 4.pi.(3v/4.pi)^(2/3)
        // but should be experimentally: fruitArea=Surf1.ws^Surf2 (ws=fruit weight)
        // saturated vapour pressure (Pa),
        double pStar = p.getPsat1() * Math.exp(p.getPsat2() * temp);
        // coefficient k (s/m) = Mr.P*/(R.rho_a.T)
        double alpha = (Constants.Growth.M_w * pStar) / (83 * (temp + Constants.Growth.convertT));
        // calculate transpiration(kg/s) = (ho-h).m.Area.k.density of water
        double tf = fruitArea * alpha * rho * (Constants.Growth.hf - ha);

        // With no sugar model the mole count stays 0, so the osmotic potential reduces to the
        // posmotre term alone.
        double nMol = 0;

        switch (p.getSugarModel()) {
            case 1:
                // OSSE CITRUS
                // number of moles (mol)
                double nmolsucr = sucroseConcent * fresh_mass / 342.0;
                double nmolsorb = sorbitolConcent * fresh_mass / Constants.Growth.M_sor;
                double nmolgluc = glucoseConcent * fresh_mass / Constants.Growth.M_glu;
                double nmolfruc = fructoseConcent * fresh_mass / Constants.Growth.M_fru;

                // total number of moles (mol)
                nMol = nmolsucr + nmolsorb + nmolgluc + nmolfruc;
                break;
            case 2:
                // TOMATE
                // ratio Sucrose/(Sucrose+Glucose+Fructose)
                double rSucSol = calculateSucSolRatio(dab);

                // average molecular weight (g)
                double mSol = (342 * rSucSol + 180 * (1 - rSucSol));

                nMol = solubleConcent * fresh_mass / mSol;
                break;
            default:
                break;
        }

        // water in fruit = mass of fruit - dry mass
        water = fresh_mass - dry_mass;
        // The water amount becomes the divisor of the osmotic potential, so it must be positive
        // before the balance is computed.
        if (water <= 0) {
            Util.error("Value out of range 0 < water (value=" + water + ")");
        }
        // water balance in the fruit
        waterBalance = calculateWaterBalance(dab, temp, psiX, fruitArea, water, nMol, tf, fresh_mass);

        // update water content in the fruit...
        water += waterBalance;

        // delta fresh mass (g)
        double deltaFdb = dry_mass - prev_dry_mass;
        // calculate fresh mass of the fruit (g)
        fresh_mass += deltaFdb + waterBalance;
        // This must follow the delta above, or the next step would see a zero dry mass change.
        prev_dry_mass = dry_mass;

        // test
        if (water <= 0 || 1500 <= water) {
            Util.error("Value out of range 0 < water < 1500 (value=" + water + ")");
        }
        if (fresh_mass <= 0 || 1600 <= fresh_mass) {
            Util.error("Value out of range 0 < w < 1600 (value=" + fresh_mass + ")");
        }
    }

    @Override
    public void link(ArrayList<Model> fms) {
    }

    /**
     * Ratio sucrose / soluble sugars used by the sugar model 2,
     * 0 <= rSucSol <= 1
     *
     * @param dab - day after bloom
     * @return the function result
     */
    private double calculateSucSolRatio(int dab) {
        // Quadratic in days written in Horner form: pa + pb*dab + pc*dab^2.
        double rSucSol = p.getPa() + dab * (p.getPb() + dab * p.getPc());
        if (rSucSol < 0 || rSucSol > 1) {
            Util.error("Value out of range : 0 <= rSucSol <= 1 (value=" + Util.double2Str(rSucSol) + ")");
        }
        // NaN passes both range comparisons, so finiteness is checked separately.
        Util.assertIsFinite(rSucSol);
        return rSucSol;
    }

    /**
     * @param dab - day after bloom
     * @param meanTemperature - mean temperature
     * @param puWaterPotential - puWaterPotential
     * @param fruitArea - fruit Area (m^2)
     * @param waterW - water in the fruit (g)
     * @param nMol - number of moles of sugar (mol)
     * @param tf - transpiration value of the fruit
     * @param ffbInd - ffbInd
     * @return the function result
     */
    protected double calculateWaterBalance(int dab, double meanTemperature, double puWaterPotential, double fruitArea, double waterW, double nMol, double tf, double ffbInd) {

        final double posmotre = p.getPosmotre();

        // osmotic potential in the fruit (Pif in MPa) from equation of van't Hoff
        // 83=R(gas constant in kJ kg K)*1000(to convert gram to kilogram)/10^6(to convert Pa to MPa)
        double pif = (83 * (meanTemperature + Constants.Growth.convertT) * nMol) / waterW + posmotre;
        Util.assertIsFinite(pif);

        // permeability of the xylem (kg MPa-1 m^-2 s^-1)
        double ax = p.getAx();

        // permeability to water of the cuticule (kg.MPa-1m^-1s^-1)
        // dw is the thickness if the cuticule (m)
        // phi is the permeability to water co of the cuticule (kg MPa-1m^-2s^-1)
        final double dw = p.getDw();
        final double phi = p.getPhi();

        double lx;
        if (p.getComputeLx()) {
            // lx : diameter (µm) of xylem section at the stem/fruit junction (treshold adjustement due to leaf area)
            lx = p.getLxMin() + p.getLxAsy() / (1 + Math.exp(p.getKx() * (dab - p.getTx())));
        } else {
            // Default value
            lx = p.getLx();
        }

        // water balance: F = Fx - Fco
        double term1 = 2 * ax * fruitArea * lx;
        double term2 = puWaterPotential * 10.0 + pif; // * 10.0 : unit conversion
        // cuticle term
        double term3 = dw * ffbInd * phi;
        double y = p.getY();
        double y0 = p.getY0();
        // psi fruit
        double numer = term1 * term2 - tf + term3 * y;
        double denom = term1 + term3;
        double pf = numer / denom;
        Util.assertIsFinite(pf);
        // Check if psi fruit < y
        if (pf < y) {
            pf = term2 - (tf / term1);
        }
        // Check if psi fruit < y0
        if (pf < y0) {
            pf = y0;
        }
        Util.assertIsFinite(pf);

        //  Transpiration F = Fx - Fco (kg.s^-1)
        double waterBalance = term1 * (term2 - pf) - tf;
        Util.assertIsFinite(waterBalance);
        return waterBalance;
    }
}
