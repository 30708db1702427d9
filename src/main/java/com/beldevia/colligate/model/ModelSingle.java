/*
 * Keeps one process-wide instance with five untyped slots, so a value set in one place can be read
 * anywhere else in the process until it is overwritten or cleared.
 */
package com.beldevia.colligate.model;

public class ModelSingle {
    private static ModelSingle instance = null;

    /**
     * Slots are plain Object fields, so readers must cast, and a wrong cast fails with
     * ClassCastException at the caller.
     */
    private Object model,model1,model2,model3,model4;


    /**
     * Synchronized so concurrent first calls create only one shared instance.
     */
    public synchronized static ModelSingle getInstance() {
        if (instance == null) {
            instance = new ModelSingle();
        }

        return instance;
    }

    /**
     * Resets all five slots, including model, to null; the instance itself is kept.
     */
    public void clear(){
        model = null;
        model1 = null;
        model2 = null;
        model3 = null;
        model4 = null;
    }

    public Object getModel1() {
        return model1;
    }

    public void setModel1(Object model1) {
        this.model1 = model1;
    }

    public Object getModel2() {
        return model2;
    }

    public void setModel2(Object model2) {
        this.model2 = model2;
    }

    public Object getModel3() {
        return model3;
    }

    public void setModel3(Object model3) {
        this.model3 = model3;
    }

    public Object getModel4() {
        return model4;
    }

    public void setModel4(Object model4) {
        this.model4 = model4;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }
}
