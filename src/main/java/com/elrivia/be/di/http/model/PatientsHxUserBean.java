/*
 * An empty class with no fields or methods; its instances carry no data.
 */
package com.elrivia.be.di.http.model;

public class PatientsHxUserBean {
}
