/*
 * Holds one view between setView and detachView; getView returns null before attaching and after
 * detaching.
 */
package com.brinera.daily.weather.forecast.ui;

public abstract class Presenter<V extends MvpView> {

    private V view;

    public void setView(V view){
        this.view = view;
    }

    //clear View
    public void detachView(){
        view = null;
    }

    public V getView(){
        return view;
    }
}
