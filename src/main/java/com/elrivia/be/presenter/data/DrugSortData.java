/*
 * Declares an empty type with no fields or methods, so an instance carries no data.
 */
package com.elrivia.be.presenter.data;

public class DrugSortData {
}
