package cn.valnetia.gamemaster.ui;

public final class ReservedUiClassA {
}
