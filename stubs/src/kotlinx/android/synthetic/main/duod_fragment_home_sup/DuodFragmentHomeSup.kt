// Stand-in for the Kotlin Android Extensions accessors of layout duod_fragment_home_sup (the plugin
// does not exist for Kotlin 2): views of the fragment's layout, looked up by id.
package kotlinx.android.synthetic.main.duod_fragment_home_sup

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zs.tool.stytem.R

val Fragment.ll_home_top: View get() = requireView().findViewById(R.id.ll_home_top)
val Fragment.iv_mine: View get() = requireView().findViewById(R.id.iv_mine)
val Fragment.tv_yyzzhy: View get() = requireView().findViewById(R.id.tv_yyzzhy)
val Fragment.tv_hjsb: View get() = requireView().findViewById(R.id.tv_hjsb)
val Fragment.ll_clsb: View get() = requireView().findViewById(R.id.ll_clsb)
val Fragment.tv_clhgzjc: View get() = requireView().findViewById(R.id.tv_clhgzjc)
val Fragment.ll_home_rxmh: View get() = requireView().findViewById(R.id.ll_home_rxmh)
val Fragment.tv_home_bbfx: View get() = requireView().findViewById(R.id.tv_home_bbfx)
val Fragment.tv_home_rxkt: View get() = requireView().findViewById(R.id.tv_home_rxkt)
val Fragment.ll_home_pct: View get() = requireView().findViewById(R.id.ll_home_pct)
val Fragment.fl_n_a: FrameLayout get() = requireView().findViewById(R.id.fl_n_a)
