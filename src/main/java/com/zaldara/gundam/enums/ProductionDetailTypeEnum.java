package com.zaldara.gundam.enums;

/**
 * Type of one part of a production, as ProductionDetail.getType returns it.
 */
public enum ProductionDetailTypeEnum {
	CARICATURE(1),
	ANIMATION(2),
	NOVEL(3);
	
	private int type;
	
	private ProductionDetailTypeEnum(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
