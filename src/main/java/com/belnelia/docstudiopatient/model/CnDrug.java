/*
 * Empty class with no fields or methods.
 */
package com.belnelia.docstudiopatient.model;

public class CnDrug {
}
