/*
 * Caches Dimensions in one static ConcurrentHashMap keyed by dimension id and shared across the
 * process, so putting a dimension whose id is already present replaces the earlier entry.
 */
package com.zaldara.gundam.business;

import com.zaldara.gundam.domain.Dimension;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 专区缓存类
 */
public class DimensionMap {
    private static  ConcurrentMap<Long, Dimension> dimensionMap =new ConcurrentHashMap<Long, Dimension>();

    public static void putDimension(Dimension dimension){
        if(dimension!=null){
            // ConcurrentHashMap rejects null keys, so a non-null dimension with a null id throws
            // NullPointerException here. A null id passed to get or remove throws in the same way.
            dimensionMap.put(dimension.getDimensionId(), dimension);
        }
    }
    public static Dimension getDimension(Long dimensionId){
        return dimensionMap.get(dimensionId);
    }
    public static void removeDimension(Long dimensionId){
        dimensionMap.remove(dimensionId);
    }
    public static void updateDimensions(List<Dimension> dimensions ){
        if(dimensions!=null){
            for (Dimension dimension : dimensions){
                putDimension(dimension);
            }
        }
    }

}
