/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.elrivia.be.act.recommenddrug.bean;

public class PromotionDrugBean {
}
