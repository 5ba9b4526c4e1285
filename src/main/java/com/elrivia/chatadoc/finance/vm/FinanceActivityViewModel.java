package com.elrivia.chatadoc.finance.vm;

// SCAFFOLD: compile placeholder, to be replaced
public class FinanceActivityViewModel {
}
