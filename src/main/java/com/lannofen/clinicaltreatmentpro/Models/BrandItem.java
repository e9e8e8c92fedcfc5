package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;

/** One form of a Pakistani brand (pak_Items with its retail price). */
public class BrandItem implements Serializable {
    public int itemId;
    public int brandId;
    public String brandExtension;
    public String dosageForm;
    public String dosageFormExtension;
    public String packSize;
    public String strength;
    public String retailPrice;
}
