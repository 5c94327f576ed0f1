/*
 * Base for orders that buy, sell, short, cover or move cash, with subclasses holding the id, type,
 * pending flag and buying-power value. setType turns ENTER, EXIT or an OrderType name into a
 * concrete type, derives the buying-power change through ensureBuyingPower, and only then stores
 * the type. inferType chooses the type from the sign of the shares and the current PositionService
 * position, then hands it to setType. validate checks type, date, portfolio and share sign, while
 * getPrettyType and toPrettyString render orders in trading terms and toHtml joins several of
 * them.
 */
package eye.service.stock;

import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.Validatable;
import eye.util.ValidationException;

import java.util.Date;
import java.util.List;

/**
 * A transaction is an actual buy or sell. An Order is a desire to buy or sell. The versionized order is
 * a frozen moment in time (nanotime) - i.e. I want to buy TSLA at $100. (Simplifying / Order won't do
 * trailing stops for us). The versionable order should always have a corresponding Transaction on the
 * owning TransactionPlan.
 * <p/>
 * Some orders are compound, meaning that they have a custom script sequence that is define
 * <p/>
 * The standalone, versioned, pending order is best for planning. A final transaction summary will be done
 * with a differently class object
 *
 * @see AbstractOrder
 */
public abstract class StockOrder extends AbstractOrder implements Validatable {

    public StockOrder() {
    }

    public StockOrder(Date date, String portfolio) {
        setDate(date);
        setPortfolio(portfolio);
    }

    /**
     * Cash orders store the change first and set the type with setOrderType, so setType and its
     * buying-power derivation are bypassed.
     */
    public StockOrder(double change, Date date, String portfolio) {
        this(date, portfolio);
        setBuyingPowerChange(change);
        setOrderType(OrderType.CASH.name());
    }

    public StockOrder(String ticker, double shares, double price, Date date, String portfolio) {
        this(date, portfolio);
        // Only the resolved ticker's id is kept, not the string passed in.
        setTickerId(TickerService.get().getTickerById(ticker).getId());
        setShares(shares);
        setPrice(price);
    }

    public StockOrder(String ticker, double shares, double price) {
        this(ticker, shares, price, new Date(), "test");
    }
    public static String toHtml(List<StockOrder> orders) {
         StringBuilder out=new StringBuilder("");
         boolean first=true;
         for (StockOrder order : orders) {
             // The first order is preceded by <br> and later ones by <hr>; an empty list yields
             // "".
             if (first) {
                 out.append("<br>");
                 first=false;
             } else {
                 out.append("<hr>");
             }
             out.append(order.toPrettyString());
         }
         return out.toString();
         
     }

    public void ensureBuyingPower() {
        ensureBuyingPower(getOrderType());
    }
    @Override
    public boolean equals(Object obj) {
        // Orders are equal when type, ticker id, shares, price and id all match.
        StockOrder other = (StockOrder) obj;
        if (other == this) {
            return true;
        }
        if (getOrderType() != other.getOrderType()) {
            return false;
        }
        // Two untyped orders are never equal unless they are the same object.
        if (getOrderType() == null) {
            return false;
        }
        return getTickerId().equals(other.getTickerId()) &&
                getShares() == other.getShares() &&
                getPrice() == other.getPrice() &&
                getId() == other.getId();

    }

    public abstract long getId();
    
    public abstract OrderType getOrderType();

    /**
     *     Use the correct lingo (shorted, covered, budwieser, etc)
     */
    public String getPrettyType() {
        OrderType type = getOrderType();
        double bpc = getBuyingPowerChange();
        if (type == null) {
            return "Unknown";
        }
        switch (type) {
            case CASH:
                // A zero change is reported as "Withdraw".
                if (bpc > 0) {
                    return "Deposit";
                } else {
                    return "Withdraw";
                }
            case SHORTED:
                return "Shorted";
            case BOUGHT:
                return "Bought";
            case SOLD:
                return "Sold";
            case COVERED:
                return "Covered";
            default:
                throw ExceptionUtil.throwUnsupported(type);

        }
    }

    public void inferType() {
        if (OrderType.isCash(this)) {
            return;
        }
        EyePosition position = PositionService.get().getPosition(getTickerId());
        // Zero shares count as the sell side.
        boolean buy = getShares() > 0;
        String type;
        // With no position: buy gives BOUGHT, sell gives SHORTED. A long position gives BOUGHT or
        // SOLD, and a short position gives COVERED or SHORTED.
        if (position == null) {
            if (buy) {
                type = OrderType.BOUGHT.name();
            } else {
                type = OrderType.SHORTED.name();
            }
        } else {
            if (position.isLong()) {
                if (buy) {
                    type = OrderType.BOUGHT.name();
                } else {
                    type = OrderType.SOLD.name();
                }
            } else {
                if (buy) {
                    type = OrderType.COVERED.name();
                } else {
                    type = OrderType.SHORTED.name();
                }
            }
        }
        // Going through setType also fills in the buying-power change for the chosen type.
        setType(type);
    }

    @Override
    public abstract boolean isPending();

    public boolean isTickerOrder() {
        return OrderType.isTicker(this);
    }

    public abstract void setBuyingPowerChange(double change);

    public abstract void setId(long id);

    public abstract void setOrderType(String type);

    public abstract void setPending(boolean isPending);

    /**
     * The type is retrieved using getOrderType which can either be derived from explicit states, paired,
     * or date order comparisons, and so on.   When you set the type, a change to the buying power is also
     * implied and done. Edit buying power afterwards if you need to be more exact.
     * <p/>
     * We do not actually cache type in a field
     */
    public void setType(String value) {
        OrderType type;
        // ENTER with positive shares gives BOUGHT, otherwise SHORTED. EXIT with positive shares
        // gives COVERED, otherwise SOLD. Any other value must be an exact OrderType name, or
        // valueOf throws.
        if ("ENTER".equals(value)) {
            if (getShares() > 0) {
                type = OrderType.BOUGHT;
            } else {
                type = OrderType.SHORTED;
            }
        } else if ("EXIT".equals(value)) {
            if (getShares() > 0) {
                type = OrderType.COVERED;
            } else {
                type = OrderType.SOLD;
            }
        } else {
            type = OrderType.valueOf(value);
        }
        // ensureBuyingPower runs before the type is stored and keeps any change that is already
        // positive.
        ensureBuyingPower(type);
        setOrderType(type.name());
    }

    public String toHandle() {
        return toPrettyString();
    }

    @Override
    public void toPrettyString(String tab, StringBuilder out) {
        OrderType type = getOrderType();
        if (isPending()) {
            out.append("(Pending) ");
        }
        double buyingPowerChange = getBuyingPowerChange();
        out.append(getPrettyType()).append(" ");
        // Untyped orders print their raw fields instead of the type-specific wording.
        if (type == null) {
            out.append("ticker-id:" + getTickerId() + " shares:" +
                    getShares() + " available:" + buyingPowerChange);
            return;
        }
        switch (getOrderType()) {
            case CASH:
                out.append(NumberUtil.formatCash(buyingPowerChange));
                break;
            case SHORTED:
            case BOUGHT:
            case SOLD:
                out.append(" ").append(prettyHelper() + " change of " +
                        ObjectUtil.format(buyingPowerChange));
                break;
            case COVERED:
                out.append(" ").append(prettyHelper());
                out.append(".  Change of " + NumberUtil.formatCash(getBuyingPowerChange()));
                break;
            default:
                throw ExceptionUtil.throwUnsupported(type);
        }
    }

    @Override
    public String toString() {
        return toPrettyString();
    }

    /**
     * We want to ensure that the buyingPowerChange makes sense for the type.
     */
    @Override
    public void validate() {
        OrderType type = getOrderType();
        if (type == null) {
            throw new ValidationException("Order should have type for " + this);
        }
        // Pending ticker orders skip this check; !(price > 0) also rejects a NaN price.
        if (OrderType.isTicker(this) && !isPending() && (getShares() == 0 || getTickerId() == null || !(getPrice() > 0))) {
            throw new ValidationException("Ticker-based orders must have shares, prices, and tickers:" +
                    toPrettyString());
        }
        // A NaN buying-power change is rejected only when the id is zero or below.
        if (getId() <= 0 && Double.isNaN(getBuyingPowerChange())) {
            throw new ValidationException("You must have a valid change of buying power entry for " +
                    toPrettyString());
        }
        if (getDate() == null) {
            throw new ValidationException("You must have a date the transaction took place on");
        }
        if (getPortfolio() == null) {
            throw new ValidationException("You must have a valid portfolio specified");
        }
        // CASH orders have no share-sign rule.
        switch (type) {
            case SHORTED:
            case SOLD:
                if (getShares() >= 0) {
                    throw new ValidationException("Should not have positive shares when selling or shorting: " +
                            toPrettyString());
                }
                break;
            case BOUGHT:
            case COVERED:
                if (getShares() <= 0) {
                    throw new ValidationException("Should not have negative shares when buying and covering: " +
                            toPrettyString());
                }

        }
    }

    protected void ensureBuyingPower(OrderType type) {
        // Only a positive existing change is kept; zero, negative or NaN values are recomputed.
        // With quantity 10 and price 5, BOUGHT or SHORTED gives -50 and SOLD gives 50. COVERED
        // against an average cost of 8 gives 10 × (8 − 5) = 30.
        if (getBuyingPowerChange() > 0) {
            return;
        }
        switch (type) {
            case BOUGHT:
            case SHORTED:
                setBuyingPowerChange(-1 * getQuantity() * getPrice());
                break;
            case COVERED:
                EyePosition position = PositionService.get().getPosition(getTickerId());
                setBuyingPowerChange(getQuantity() * (position.avgCost - getPrice()));
                break;
            case SOLD:
                setBuyingPowerChange(getQuantity() * getPrice());
                break;
            // A cash order keeps whatever change it was given.
            case CASH:

                break;
            default:
                throw ExceptionUtil.throwUnsupported(type);

        }
    }

    private String prettyHelper() {
        TickerService.Ticker ticker = getTicker();
        String tickerString = ticker == null ? "unknown" : ticker.getLabel();
        // The share count is shown as an absolute value, but the total uses signed shares, so
        // sells and shorts show a negative amount.
        return ObjectUtil.format(Math.abs(getShares())) + " shares of " + tickerString +
                " for " + NumberUtil.formatCash(getPrice() * getShares()) +
                " on " + DateUtil.format(getDate());
    }

}
