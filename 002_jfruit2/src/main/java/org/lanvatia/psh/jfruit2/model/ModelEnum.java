package org.lanvatia.psh.jfruit2.model;

import org.lanvatia.psh.jfruit2.main.Util;

public enum ModelEnum {
	
	GROWTH(Growth.class),
	SUGAR(Sugar.class),
	SUGAR2(Sugar2.class),
	CITRATE(Citrate.class),
	MALATE(Malate.class);

	private Class<? extends Model> associateClass;

	private ModelEnum(Class<? extends Model> associateClass) {
		this.associateClass = associateClass;
	}

	public Class<? extends Model> getAssociateClass() {
		return associateClass;
	}

	public void setAssociateClass(Class<? extends Model> associateClass) {
		this.associateClass = associateClass;
	}

	public static ModelEnum valueOf(Class<? extends Model> associateClass) {
		for (ModelEnum modelEnum : values()) {
			if (associateClass == modelEnum.associateClass)
				return modelEnum;
		}
		Util.error("No enum are associated with the class :"
				+ associateClass.getCanonicalName());
		return null;
	}
}
