package cn.valnetia.gamemaster.ad;

/**
 * The OS ad of the Honor channel; showing it tells HonorAuth.
 */
public class HonorOsAdConfig extends AdConfig {
}
