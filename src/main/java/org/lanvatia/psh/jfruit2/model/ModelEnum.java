package org.lanvatia.psh.jfruit2.model;

import org.lanvatia.psh.jfruit2.main.Util;

/**
 * <p>ModelEnum class.</p>
 *
 */
public enum ModelEnum {

    /**
     * An enum constant representing the growth model option.
     */
    GROWTH(Growth.class),
    /**
     * An enum constant representing the sugar model option.
     */
    SUGAR(Sugar.class),
    /**
     * An enum constant representing the sugar2 model option.
     */
    SUGAR2(Sugar2.class),
    /**
     * An enum constant representing the citrate model option.
     */
    CITRATE(Citrate.class),
    /**
     * An enum constant representing the malate model option.
     */
    MALATE(Malate.class),
    /**
     * An enum constant representing the growthQ model option.
     */
    GROWTHQ(GrowthQ.class);
    /**
     * Model class associated with this option.
     */
    private Class<? extends Model> associateClass;

    private ModelEnum(Class<? extends Model> associateClass) {
    	this.associateClass = associateClass;
    }
    
    /**
     * <p>Getter for the field <code>associateClass</code>.</p>
     *
     * @return a {@link java.lang.Class} object.
     */
    public Class<? extends Model> getAssociateClass() {
		return associateClass;
	}

    /**
     * <p>Setter for the field <code>associateClass</code>.</p>
     *
     * @param associateClass a {@link java.lang.Class} object.
     */
    public void setAssociateClass(Class<? extends Model> associateClass) {
		// Enum constants are single shared instances, so this change is seen by every user of the
		// constant and also changes what valueOf(Class) returns.
		this.associateClass = associateClass;
	}
	
    /**
     * <p>valueOf.</p>
     *
     * @param associateClass a {@link java.lang.Class} object.
     * @return a {@link org.lanvatia.psh.jfruit2.model.ModelEnum} object.
     */
    public static ModelEnum valueOf(Class<? extends Model> associateClass) {
    	// Classes are compared by identity, so a subclass of an associated class matches no
    	// constant.
    	for (ModelEnum modelEnum : ModelEnum.values()) {
    	      if (associateClass == modelEnum.associateClass) {
    	        return modelEnum;
    	      }
    	}
        // A null argument matches nothing and throws NullPointerException here; otherwise the
        // caller gets null.
        Util.error("No enum are associated with the class :"+associateClass.getCanonicalName());
    	return null;
    }
}
