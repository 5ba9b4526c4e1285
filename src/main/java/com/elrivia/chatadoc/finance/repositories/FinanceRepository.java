/*
 * Hands out one lazily created FinanceRepository through getInstance; getFinanceData returns a new
 * MutableLiveData with no value set on every call.
 */
package com.elrivia.chatadoc.finance.repositories;

import androidx.lifecycle.MutableLiveData;

import com.elrivia.chatadoc.model.FinanceData;

import java.util.ArrayList;
import java.util.List;

public class FinanceRepository {

    private static FinanceRepository instance;

    private ArrayList<FinanceData> dataSet = new ArrayList<>();

    public static FinanceRepository getInstance() {
        if (instance == null) {
            instance = new FinanceRepository();
        }
        return instance;
    }


    public MutableLiveData<List<FinanceData>> getFinanceData() {
        return new MutableLiveData<>();
    }
}
