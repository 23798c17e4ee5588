package com.zaldara.gundam.enums;

/**
 * How users join a dimension. TYPE_1, the type a new dimension gets, lets users join at once.
 */
public enum DimensionJoinTypeEnum {
	TYPE_1(1);
	
	private int type;
	
	private DimensionJoinTypeEnum(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
