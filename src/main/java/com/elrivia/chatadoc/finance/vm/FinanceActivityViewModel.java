package com.elrivia.chatadoc.finance.vm;

import androidx.lifecycle.ViewModel;

/**
 * The finance screen's ViewModel. The screen still keeps its state itself, so this holds nothing
 * yet.
 */
public class FinanceActivityViewModel extends ViewModel {
}
