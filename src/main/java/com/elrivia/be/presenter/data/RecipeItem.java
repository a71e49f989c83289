/*
 * Holds a check's id, its recipe's id, the result text and the diagnoses, all filled through
 * setters.
 */
package com.elrivia.be.presenter.data;

import java.util.List;

/** One earlier check of a recipe: its result text and diagnoses. */
public class RecipeItem {

    /**
     * checkId and recipeId are ints, so ids that were never set read as 0.
     */
    private int checkId;
    private String checkResult;
    private int recipeId;
    private List<MedicalDiseaseData> diagnosis;

    public void setCheckId(int checkId) {
        this.checkId = checkId;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public void setDiagnosis(List<MedicalDiseaseData> diagnosis) {
        this.diagnosis = diagnosis;
    }

}
