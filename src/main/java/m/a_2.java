package m;

/**
 * The card as its shadow implementation sees it (CardView's delegate; androidx.cardview keeps its own
 * package-private). androidx.cardview.widget.CardView$a is the one implementation.
 */
public interface a_2 {
}
