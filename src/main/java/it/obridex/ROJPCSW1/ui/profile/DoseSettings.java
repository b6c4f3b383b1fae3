/*
 * Realm model for one dose profile: a name, a creation date and four int settings (capacity,
 * density, quantity and prefill speed). Each public getter and setter goes through the matching
 * realmGet$/realmSet$ method rather than the field. A managed Realm proxy overrides those methods
 * to read and write the database. An unmanaged instance uses the plain fields below. Code that
 * reads the fields directly would bypass a managed object's stored values.
 */
package it.obridex.ROJPCSW1.ui.profile;

import io.realm.DoseSettingsRealmProxyInterface;
import io.realm.RealmObject;

import java.util.Date;

public class DoseSettings extends RealmObject implements DoseSettingsRealmProxyInterface {

    private Date date;
    private String name;
    private int capacity;
    private int density;
    private int quantity;
    private int speedPrefill;


    /**
     * New profiles start with the current time and an empty name. The int settings keep Java's
     * default of 0 until they are set.
     */
    public DoseSettings() {
        realmSet$date(new Date());
        realmSet$name("");
    }

    public int getCapacity() {
        return realmGet$capacity();
    }

    public void setCapacity(int value) {
        realmSet$capacity(value);
    }

    public int getQuantity() {
        return realmGet$quantity();
    }

    public void setQuantity(int value) {
        realmSet$quantity(value);
    }

    public int getDensity() {
        return realmGet$density();
    }

    public void setDensity(int value) {
        realmSet$density(value);
    }

    public int getSpeedPrefill() {
        return realmGet$speedPrefill();
    }

    public void setSpeedPrefill(int value) {
        realmSet$speedPrefill(value);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String value) {
        realmSet$name(value);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date value) {
        realmSet$date(value);
    }

    /***********
     * Realm interface *
     ***********/
    @Override
    public int realmGet$quantity() {
        // These accessors only touch the backing fields. On a managed object Realm's generated
        // subclass replaces them, which is why the getters above must call them instead of the
        // fields.
        return this.quantity;
    }

    @Override
    public int realmGet$density() {
        return this.density;
    }

    @Override
    public int realmGet$speedPrefill() {
        return this.speedPrefill;
    }

    @Override
    public int realmGet$capacity() {
        return this.capacity;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public Date realmGet$date() {
        return this.date;
    }

    /**
     * Goes through the interface setter like the other setters, so a managed object stores the
     * date in Realm rather than only in this field.
     */
    @Override
    public void realmSet$date(Date value) {
        this.date = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$quantity(int value) {
        this.quantity = value;
    }

    @Override
    public void realmSet$speedPrefill(int value) {
        this.speedPrefill = value;
    }

    @Override
    public void realmSet$density(int value) {
        this.density = value;
    }

    @Override
    public void realmSet$capacity(int value) {
        this.capacity = value;
    }
}
