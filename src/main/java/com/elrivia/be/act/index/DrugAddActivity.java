package com.elrivia.be.act.index;

// SKELETON: generated placeholder, to be written by its owner.
public class DrugAddActivity {
}
