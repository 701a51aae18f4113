package com.vallavan.lib.leto.mgc.bean;

/** The data of a reply that carries none (withdrawal submitted). */
public class StubBean {
}
