/*
 * Three outcomes of a permission lookup: granted, denied or not found.
 */
package cn.valnetia.gamemaster.permission;

enum Permissions {

    GRANTED,

    DENIED,

    NOT_FOUND,
}
