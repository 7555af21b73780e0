/*
 * Serializable holder pairing a recipe name with its individual_slug; after the no-argument
 * constructor both fields stay null until their setters run.
 */
package adapter;

import java.io.Serializable;

public class MenuGetSet implements Serializable {
    private String recipename,individual_slug;

    public MenuGetSet(){}


    public MenuGetSet(String recipename,String individual_slug) {
        this.recipename = recipename;
        this.individual_slug = individual_slug;
    }

    public String getRecipename() {
        return recipename;
    }

    public void setRecipename(String recipename) {
        this.recipename = recipename;
    }

    public String getIndividual_slug() {
        return individual_slug;
    }

    public void setIndividual_slug(String individual_slug) {
        this.individual_slug = individual_slug;
    }
}
