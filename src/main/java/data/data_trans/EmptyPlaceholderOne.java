package data.data_trans;

// nothing here
public final class EmptyPlaceholderOne {}
