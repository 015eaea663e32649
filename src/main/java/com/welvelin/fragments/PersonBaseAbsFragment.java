/*
 * Base for fragments that show one person. The person travels as a Serializable in the argument
 * bundle, is read back in onCreate, and subclasses reach it through getPerson. If that argument is
 * missing, the host activity is finished instead.
 */
package com.welvelin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelin.models.Person;

public abstract class PersonBaseAbsFragment<T extends BaseFragment> extends BaseFragment {
    public static final String TAG = "PersonAbsFragment";

    public static final String ARG_PERSON="Person";

    private Person person;

    /**
     * Replaces any existing arguments with a new bundle. It returns this cast to T, so a subclass
     * factory such as PersonInfoFragment.newInstance can return the result directly.
     */
    protected T putPersonParam(Person person) {
        Bundle b=new Bundle();
        b.putSerializable(ARG_PERSON,person);
        setArguments(b);
        return (T)this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null && getArguments().containsKey(ARG_PERSON)){
            person= (Person) getArguments().getSerializable(ARG_PERSON);
        }else{
            getActivity().finish();
        }
    }
    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);

    protected Person getPerson(){
        return person;
    }

    /**
     * Returns false when either the person or the current user is null; otherwise the result comes
     * from Person.equals.
     */
    protected boolean isCurrentUser(){
        return getPerson()!=null && getCurrentUser()!=null? getPerson().equals(getCurrentUser()) : false;
    }

}
