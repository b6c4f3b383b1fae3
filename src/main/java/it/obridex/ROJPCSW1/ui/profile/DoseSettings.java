package it.obridex.ROJPCSW1.ui.profile;

import io.realm.RealmObject;
import io.realm.c_2;

import java.util.Date;

/**
 * Stored dose profile. The public accessors route through the interface methods below and never
 * touch the fields directly.
 */
public class DoseSettings extends RealmObject implements c_2 {

    private Date date;
    private String name;
    private int capacity;
    private int density;
    private int quantity;
    private int speedPrefill;


    /**
     * New profiles get the creation time and an empty name, so the name is never null unless set
     * so later.
     */
    public DoseSettings() {
        c(new Date());
        a("");
    }

    public int getCapacity() {
        return f();
    }

    /**
     * The single-letter setters are overloads told apart only by argument type: a(int) sets
     * capacity but a(String) sets the name, and c(int) sets the prefill speed but c(Date) sets the
     * date.
     */
    public void setCapacity(int value) {
        a(value);
    }

    public int getQuantity() {
        return d();
    }

    public void setQuantity(int value) {
        b(value);
    }

    public int getDensity() {
        return m();
    }

    public void setDensity(int value) {
        d(value);
    }

    public int getSpeedPrefill() {
        return j();
    }

    public void setSpeedPrefill(int value) {
        c(value);
    }

    public String getName() {
        return g();
    }

    public void setName(String value) {
        a(value);
    }

    public Date getDate() {
        return h();
    }

    public void setDate(Date value) {
        c(value);
    }

    /***********
     * Realm interface *
     ***********/
    @Override
    public int d() {
        return this.quantity;
    }

    @Override
    public int m() {
        return this.density;
    }

    @Override
    public int j() {
        return this.speedPrefill;
    }

    @Override
    public int f() {
        return this.capacity;
    }

    @Override
    public String g() {
        return this.name;
    }

    @Override
    public Date h() {
        return this.date;
    }

    @Override
    public void c(Date value) {
        this.date = value;
    }

    @Override
    public void a(String value) {
        this.name = value;
    }

    @Override
    public void b(int value) {
        this.quantity = value;
    }

    @Override
    public void c(int value) {
        this.speedPrefill = value;
    }

    @Override
    public void d(int value) {
        this.density = value;
    }

    @Override
    public void a(int value) {
        this.capacity = value;
    }
}
