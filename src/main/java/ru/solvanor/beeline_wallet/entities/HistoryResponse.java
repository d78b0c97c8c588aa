/*
 * Plain holder for a history reply: a list of orders, a count and a sum kept as a string. Nothing
 * ties count to the list size.
 */
package ru.solvanor.beeline_wallet.entities;

import java.util.List;

public class HistoryResponse {
    private List<HistoryInfo> orders;
    private int count;
    private String sum;

    public int getCount() {
        return count;
    }

    public List<HistoryInfo> getOrders() {
        return orders;
    }

    public String getSum() {
        return sum;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrders(List<HistoryInfo> orders) {
        this.orders = orders;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }
}
