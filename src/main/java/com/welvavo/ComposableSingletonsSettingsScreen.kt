/*
 * Keeps the settings screen's fixed composable content as 185 long-lived lambda objects, so every
 * composition that uses one gets the same instance instead of a new allocation. Each field wraps a
 * singleton block object, read from its class's INSTANCE field, in a ComposableLambda. The wrapper
 * is built by composableLambdaInstance with a numeric group key and tracking turned off, then cast
 * to the function shape its call site expects. There are three shapes: plain content taking a
 * Composer and an Int of changed flags, content with a RowScope receiver, and, in one field,
 * content with a LazyItemScope receiver. Nothing here writes a field after creation, and the
 * object holds no other state. No call order is needed beyond first access, which builds every
 * field at once.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the settings screen.
internal object `ComposableSingletons$SettingsScreenKt` {
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
      627861887, false, `ComposableSingletons$SettingsScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * RowScope comes first in the Function3 type, so this wrapper fits slots declared as RowScope.()
   * -> Unit and receives whatever RowScope the enclosing container passes when it invokes the
   * content. The block class it reads has suffix 98, not 2. Across this object, a field's class
   * suffix equals the position of its name when all 185 field names are sorted as text. lambda_2
   * is 98th because lambda_1, lambda_10 to lambda_19 and lambda_100 to lambda_185, 97 names in
   * all, sort ahead of it.
   */
  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      947711826, false, `ComposableSingletons$SettingsScreenKt$98`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * The same rule, worked again: the 97 names above plus lambda_2 and lambda_20 to lambda_29,
   * eleven more, sort before lambda_3. It therefore sits 109th and reads class 109. Going by field
   * number would pick the wrong block, because only lambda_1 reads the class bearing its own
   * number.
   */
  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1763662269, false, `ComposableSingletons$SettingsScreenKt$109`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * The first argument is the group key, which the wrapper uses to open its restart group each
   * time it is invoked. Negative values such as this one are ordinary Int keys. Keep each key with
   * its block: swapping keys between fields changes which group each lambda's content occupies in
   * the slot table.
   */
  internal val lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1444345477, false, `ComposableSingletons$SettingsScreenKt$120`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * At run time the cast checks only the erased Function2 interface. The ComposableLambda returned
   * here implements the FunctionN interfaces for many arities, so the cast succeeds whatever the
   * block's real shape. A block whose parameters do not match the declared type would therefore
   * fail only when the wrapper invokes it, not when this object is initialised.
   */
  internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1725414314, false, `ComposableSingletons$SettingsScreenKt$131`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Passing false for tracked stops the wrapper from recording the scopes that read it. Replacing
   * its block through update would then not, by itself, schedule those callers for recomposition.
   * This object never calls update on any of its fields.
   */
  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
      965549109, false, `ComposableSingletons$SettingsScreenKt$142`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Reading INSTANCE yields the single object of that class, so the wrapper stores a reference to
   * that shared block rather than a fresh instance.
   */
  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -181040700, false, `ComposableSingletons$SettingsScreenKt$153`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * These fields are vals read from a single object, so every composition that passes lambda_8
   * hands over the same reference. A composable receiving it as a parameter sees an argument equal
   * to the previous one. If its other arguments are also unchanged, it may be skipped on
   * recomposition instead of being re-run.
   */
  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1194555453, false, `ComposableSingletons$SettingsScreenKt$164`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * lambda_1 to lambda_9 read classes 1, 98, 109, 120, 131, 142, 153, 164 and 175. After lambda_2,
   * each gap of eleven covers the field itself plus its ten two-digit followers, which sort before
   * the next single-digit name. For example, lambda_8 at 164 plus itself plus lambda_80 to
   * lambda_89 puts lambda_9 at 175.
   */
  internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1779793952, false, `ComposableSingletons$SettingsScreenKt$175`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Only this field takes a LazyItemScope receiver, so it fits item content typed LazyItemScope.()
   * -> Unit in the lazy list DSL. There the list supplies the scope, giving the content item-level
   * modifiers such as fillParentMaxWidth.
   */
  internal val lambda_10: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1843117410, false, `ComposableSingletons$SettingsScreenKt$2`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * lambda_10 to lambda_18 read classes 2, 13, 24 and onward in steps of eleven, up to 90. Each of
   * these names is followed in text order by its ten three-digit extensions before the next one:
   * lambda_110 to lambda_119 come after lambda_11 and before lambda_12.
   */
  internal val lambda_11: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1151511634, false, `ComposableSingletons$SettingsScreenKt$13`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * The Int passed by the caller carries the changed flags for this call. Before running the
   * block, the wrapper adds a bit saying whether the wrapper itself differs from the one last seen
   * at this position, so the block can skip its work when nothing changed.
   */
  internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1601174837, false, `ComposableSingletons$SettingsScreenKt$24`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Each invocation opens a restart group under this field's key and closes it after the block
   * returns. Closing the group registers the wrapper to be called again, so an invalidated group
   * can be recomposed on its own without re-running the caller.
   */
  internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -501278666, false, `ComposableSingletons$SettingsScreenKt$35`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Inside a RowScope block, the receiver gives access to row-only modifiers such as weight and
   * align. The scope passed at call time belongs to the row actually laying out the children, so
   * one wrapper can serve under different row-based parents.
   */
  internal val lambda_14: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      15213013, false, `ComposableSingletons$SettingsScreenKt$46`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * Keys are fixed literals, so the group a given wrapper opens is the same in every composition
   * and every process run. That stability lets Compose match the group to its earlier slot data on
   * recomposition.
   */
  internal val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1487885293, false, `ComposableSingletons$SettingsScreenKt$57`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -550852306, false, `ComposableSingletons$SettingsScreenKt$68`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1302401459, false, `ComposableSingletons$SettingsScreenKt$79`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_18: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      590506057, false, `ComposableSingletons$SettingsScreenKt$90`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * lambda_19 reads class 97, not 101. Only lambda_180 to lambda_185 exist, six names rather than
   * ten, between lambda_18 at 90 and this one: 90 plus 1 plus 6 gives 97.
   */
  internal val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1201270527, false, `ComposableSingletons$SettingsScreenKt$97`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * From here to lambda_99, suffixes climb by one per field: 99, 100, 101 and so on. The only
   * values skipped are those lambda_3 to lambda_9 already hold. The run starts at 99 because
   * lambda_2 holds 98.
   */
  internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -407598360, false, `ComposableSingletons$SettingsScreenKt$99`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_21: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -948676067, false, `ComposableSingletons$SettingsScreenKt$100`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1985565484, false, `ComposableSingletons$SettingsScreenKt$101`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -297417038, false, `ComposableSingletons$SettingsScreenKt$102`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_24: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -275232632, false, `ComposableSingletons$SettingsScreenKt$103`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_25: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      401423767, false, `ComposableSingletons$SettingsScreenKt$104`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(
      986517148, false, `ComposableSingletons$SettingsScreenKt$105`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_27: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1401482039, false, `ComposableSingletons$SettingsScreenKt$106`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_28: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1458347385, false, `ComposableSingletons$SettingsScreenKt$107`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_29: Function2<Composer, Int, Unit> = composableLambdaInstance(
      685549666, false, `ComposableSingletons$SettingsScreenKt$108`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * lambda_29 reads 108, and this field reads 110 rather than 109, because 109 belongs to
   * lambda_3, which sorts between lambda_29 and lambda_30.
   */
  internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1490366655, false, `ComposableSingletons$SettingsScreenKt$110`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_31: Function2<Composer, Int, Unit> = composableLambdaInstance(
      734155843, false, `ComposableSingletons$SettingsScreenKt$111`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -958130259, false, `ComposableSingletons$SettingsScreenKt$112`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_33: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -901797487, false, `ComposableSingletons$SettingsScreenKt$113`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2000575944, false, `ComposableSingletons$SettingsScreenKt$114`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_35: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      10111349, false, `ComposableSingletons$SettingsScreenKt$115`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_36: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1751611332, false, `ComposableSingletons$SettingsScreenKt$116`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_37: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -864323466, false, `ComposableSingletons$SettingsScreenKt$117`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_38: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      26751156, false, `ComposableSingletons$SettingsScreenKt$118`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_39: Function2<Composer, Int, Unit> = composableLambdaInstance(
      502538447, false, `ComposableSingletons$SettingsScreenKt$119`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * 120 belongs to lambda_4, which sorts between lambda_39 and lambda_40, so this field reads 121.
   * The rising run simply steps over it.
   */
  internal val lambda_40: Function2<Composer, Int, Unit> = composableLambdaInstance(
      948075758, false, `ComposableSingletons$SettingsScreenKt$121`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_41: Function2<Composer, Int, Unit> = composableLambdaInstance(
      654387056, false, `ComposableSingletons$SettingsScreenKt$122`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_42: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -407032230, false, `ComposableSingletons$SettingsScreenKt$123`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_43: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -632900802, false, `ComposableSingletons$SettingsScreenKt$124`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_44: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1399402827, false, `ComposableSingletons$SettingsScreenKt$125`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Every field follows the same pattern of key, tracking flag and block, cast to a declared
   * shape. Only the key, the block class and the shape vary, and all three have to agree for a
   * wrapper to be usable at its call site.
   */
  internal val lambda_45: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -2141294104, false, `ComposableSingletons$SettingsScreenKt$126`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_46: Function2<Composer, Int, Unit> = composableLambdaInstance(
      851005978, false, `ComposableSingletons$SettingsScreenKt$127`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_47: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -155918653, false, `ComposableSingletons$SettingsScreenKt$128`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_48: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -538167191, false, `ComposableSingletons$SettingsScreenKt$129`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_49: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1568756104, false, `ComposableSingletons$SettingsScreenKt$130`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_50: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2029923330, false, `ComposableSingletons$SettingsScreenKt$132`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_51: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -893407826, false, `ComposableSingletons$SettingsScreenKt$133`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_52: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1908774145, false, `ComposableSingletons$SettingsScreenKt$134`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_53: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2146779110, false, `ComposableSingletons$SettingsScreenKt$135`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_54: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      855191821, false, `ComposableSingletons$SettingsScreenKt$136`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_55: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1100999695, false, `ComposableSingletons$SettingsScreenKt$137`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_56: Function2<Composer, Int, Unit> = composableLambdaInstance(
      792259604, false, `ComposableSingletons$SettingsScreenKt$138`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_57: Function2<Composer, Int, Unit> = composableLambdaInstance(
      915163541, false, `ComposableSingletons$SettingsScreenKt$139`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_58: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -885933911, false, `ComposableSingletons$SettingsScreenKt$140`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_59: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -756636160, false, `ComposableSingletons$SettingsScreenKt$141`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * 142 belongs to lambda_6, so the run jumps from lambda_59 at 141 to 143 here. The same skip of
   * one value recurs after every ninth-to-tenth step in this stretch.
   */
  internal val lambda_60: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1316419474, false, `ComposableSingletons$SettingsScreenKt$143`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_61: Function2<Composer, Int, Unit> = composableLambdaInstance(
      750815772, false, `ComposableSingletons$SettingsScreenKt$144`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_62: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -955048271, false, `ComposableSingletons$SettingsScreenKt$145`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_63: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1068451280, false, `ComposableSingletons$SettingsScreenKt$146`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_64: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1741372777, false, `ComposableSingletons$SettingsScreenKt$147`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_65: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1015999752, false, `ComposableSingletons$SettingsScreenKt$148`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_66: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1007156950, false, `ComposableSingletons$SettingsScreenKt$149`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_67: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1511735272, false, `ComposableSingletons$SettingsScreenKt$150`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_68: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1513611197, false, `ComposableSingletons$SettingsScreenKt$151`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_69: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1893318562, false, `ComposableSingletons$SettingsScreenKt$152`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_70: Function2<Composer, Int, Unit> = composableLambdaInstance(
      144765454, false, `ComposableSingletons$SettingsScreenKt$154`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_71: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1920836823, false, `ComposableSingletons$SettingsScreenKt$155`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_72: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1384893189, false, `ComposableSingletons$SettingsScreenKt$156`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_73: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -350475973, false, `ComposableSingletons$SettingsScreenKt$157`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_74: Function2<Composer, Int, Unit> = composableLambdaInstance(
      344601350, false, `ComposableSingletons$SettingsScreenKt$158`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_75: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -695690489, false, `ComposableSingletons$SettingsScreenKt$159`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * In Function3<RowScope, Composer, Int, Unit> the receiver comes first, then the Composer and
   * the flags. The wrapper passes the receiver through unchanged to its block.
   */
  internal val lambda_76: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      488368738, false, `ComposableSingletons$SettingsScreenKt$160`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_77: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2145945010, false, `ComposableSingletons$SettingsScreenKt$161`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_78: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1792085527, false, `ComposableSingletons$SettingsScreenKt$162`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_79: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      835737475, false, `ComposableSingletons$SettingsScreenKt$163`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_80: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      751772052, false, `ComposableSingletons$SettingsScreenKt$165`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_81: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2035777358, false, `ComposableSingletons$SettingsScreenKt$166`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_82: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      888641474, false, `ComposableSingletons$SettingsScreenKt$167`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_83: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1306530176, false, `ComposableSingletons$SettingsScreenKt$168`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_84: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1044690162, false, `ComposableSingletons$SettingsScreenKt$169`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_85: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1576687248, false, `ComposableSingletons$SettingsScreenKt$170`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_86: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1570816043, false, `ComposableSingletons$SettingsScreenKt$171`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_87: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1887356310, false, `ComposableSingletons$SettingsScreenKt$172`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_88: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1486382678, false, `ComposableSingletons$SettingsScreenKt$173`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_89: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1279957715, false, `ComposableSingletons$SettingsScreenKt$174`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * lambda_89 reads 174 and this field reads 176, because 175 is taken by lambda_9, which sorts
   * between lambda_89 and lambda_90.
   */
  internal val lambda_90: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1073622868, false, `ComposableSingletons$SettingsScreenKt$176`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_91: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1119515883, false, `ComposableSingletons$SettingsScreenKt$177`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_92: Function2<Composer, Int, Unit> = composableLambdaInstance(
      936556516, false, `ComposableSingletons$SettingsScreenKt$178`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_93: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1347305702, false, `ComposableSingletons$SettingsScreenKt$179`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_94: Function2<Composer, Int, Unit> = composableLambdaInstance(
      510279850, false, `ComposableSingletons$SettingsScreenKt$180`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_95: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1739630317, false, `ComposableSingletons$SettingsScreenKt$181`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_96: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1572854788, false, `ComposableSingletons$SettingsScreenKt$182`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_97: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -971649448, false, `ComposableSingletons$SettingsScreenKt$183`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_98: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -895958606, false, `ComposableSingletons$SettingsScreenKt$184`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * lambda_99 sorts last of all 185 names, so it takes the top suffix, 185, and ends the run that
   * began at lambda_20.
   */
  internal val lambda_99: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1223092369, false, `ComposableSingletons$SettingsScreenKt$185`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * lambda_100 sorts third, after lambda_1 and lambda_10, so it reads class 3. From here to the
   * end, suffixes climb by one again. This time they skip the values lambda_11 to lambda_18 hold:
   * 13, 24, 35, 46, 57, 68, 79 and 90.
   */
  internal val lambda_100: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1906490128, false, `ComposableSingletons$SettingsScreenKt$3`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_101: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1529476678, false, `ComposableSingletons$SettingsScreenKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_102: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2080883843, false, `ComposableSingletons$SettingsScreenKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_103: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      546268951, false, `ComposableSingletons$SettingsScreenKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_104: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      363827240, false, `ComposableSingletons$SettingsScreenKt$7`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_105: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -264006686, false, `ComposableSingletons$SettingsScreenKt$8`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_106: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1985677098, false, `ComposableSingletons$SettingsScreenKt$9`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_107: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1647389548, false, `ComposableSingletons$SettingsScreenKt$10`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_108: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -2125029342, false, `ComposableSingletons$SettingsScreenKt$11`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_109: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1441068636, false, `ComposableSingletons$SettingsScreenKt$12`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * 13 belongs to lambda_11, which sorts between lambda_109 and lambda_110, so this field reads 14
   * after lambda_109 read 12.
   */
  internal val lambda_110: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1980178967, false, `ComposableSingletons$SettingsScreenKt$14`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_111: Function2<Composer, Int, Unit> = composableLambdaInstance(
      509285034, false, `ComposableSingletons$SettingsScreenKt$15`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_112: Function2<Composer, Int, Unit> = composableLambdaInstance(
      780702398, false, `ComposableSingletons$SettingsScreenKt$16`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_113: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1137728231, false, `ComposableSingletons$SettingsScreenKt$17`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_114: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -466275642, false, `ComposableSingletons$SettingsScreenKt$18`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_115: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2070279515, false, `ComposableSingletons$SettingsScreenKt$19`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_116: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2111077286, false, `ComposableSingletons$SettingsScreenKt$20`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_117: Function2<Composer, Int, Unit> = composableLambdaInstance(
      620683908, false, `ComposableSingletons$SettingsScreenKt$21`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_118: Function2<Composer, Int, Unit> = composableLambdaInstance(
      507073413, false, `ComposableSingletons$SettingsScreenKt$22`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_119: Function2<Composer, Int, Unit> = composableLambdaInstance(
      659740967, false, `ComposableSingletons$SettingsScreenKt$23`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_120: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1031687811, false, `ComposableSingletons$SettingsScreenKt$25`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_121: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -777736503, false, `ComposableSingletons$SettingsScreenKt$26`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_122: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1381347591, false, `ComposableSingletons$SettingsScreenKt$27`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_123: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      859938411, false, `ComposableSingletons$SettingsScreenKt$28`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_124: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      2032209210, false, `ComposableSingletons$SettingsScreenKt$29`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_125: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1933037185, false, `ComposableSingletons$SettingsScreenKt$30`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_126: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1123982100, false, `ComposableSingletons$SettingsScreenKt$31`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_127: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      678153770, false, `ComposableSingletons$SettingsScreenKt$32`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_128: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -691259195, false, `ComposableSingletons$SettingsScreenKt$33`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_129: Function2<Composer, Int, Unit> = composableLambdaInstance(
      209808740, false, `ComposableSingletons$SettingsScreenKt$34`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_130: Function2<Composer, Int, Unit> = composableLambdaInstance(
      698481588, false, `ComposableSingletons$SettingsScreenKt$36`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Even when several wrappers share a shape, each field is its own ComposableLambda with its own
   * key. Two fields are never the same reference, so passing a different field counts as a changed
   * argument at the receiving composable.
   */
  internal val lambda_131: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -688290901, false, `ComposableSingletons$SettingsScreenKt$37`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_132: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1391298768, false, `ComposableSingletons$SettingsScreenKt$38`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_133: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1281616535, false, `ComposableSingletons$SettingsScreenKt$39`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_134: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1607653639, false, `ComposableSingletons$SettingsScreenKt$40`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_135: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1177291832, false, `ComposableSingletons$SettingsScreenKt$41`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_136: Function2<Composer, Int, Unit> = composableLambdaInstance(
      332729993, false, `ComposableSingletons$SettingsScreenKt$42`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_137: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1379979165, false, `ComposableSingletons$SettingsScreenKt$43`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_138: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1842751818, false, `ComposableSingletons$SettingsScreenKt$44`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_139: Function2<Composer, Int, Unit> = composableLambdaInstance(
      52455224, false, `ComposableSingletons$SettingsScreenKt$45`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_140: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -942193653, false, `ComposableSingletons$SettingsScreenKt$47`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_141: Function2<Composer, Int, Unit> = composableLambdaInstance(
      862704726, false, `ComposableSingletons$SettingsScreenKt$48`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_142: Function2<Composer, Int, Unit> = composableLambdaInstance(
      137612787, false, `ComposableSingletons$SettingsScreenKt$49`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_143: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1593271575, false, `ComposableSingletons$SettingsScreenKt$50`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_144: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1530274539, false, `ComposableSingletons$SettingsScreenKt$51`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_145: Function2<Composer, Int, Unit> = composableLambdaInstance(
      402471602, false, `ComposableSingletons$SettingsScreenKt$52`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_146: Function2<Composer, Int, Unit> = composableLambdaInstance(
      281774370, false, `ComposableSingletons$SettingsScreenKt$53`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_147: Function2<Composer, Int, Unit> = composableLambdaInstance(
      567828172, false, `ComposableSingletons$SettingsScreenKt$54`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_148: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2000470897, false, `ComposableSingletons$SettingsScreenKt$55`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_149: Function2<Composer, Int, Unit> = composableLambdaInstance(
      751970728, false, `ComposableSingletons$SettingsScreenKt$56`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * lambda_149 reads 56 and this field reads 58, because 57 belongs to lambda_15, which sorts
   * between them.
   */
  internal val lambda_150: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1639591538, false, `ComposableSingletons$SettingsScreenKt$58`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_151: Function2<Composer, Int, Unit> = composableLambdaInstance(
      856613200, false, `ComposableSingletons$SettingsScreenKt$59`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_152: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -671833442, false, `ComposableSingletons$SettingsScreenKt$60`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_153: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2004632643, false, `ComposableSingletons$SettingsScreenKt$61`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_154: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      157367924, false, `ComposableSingletons$SettingsScreenKt$62`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_155: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      792512741, false, `ComposableSingletons$SettingsScreenKt$63`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_156: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      176792491, false, `ComposableSingletons$SettingsScreenKt$64`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_157: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1415841259, false, `ComposableSingletons$SettingsScreenKt$65`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_158: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1386894749, false, `ComposableSingletons$SettingsScreenKt$66`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_159: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      252052630, false, `ComposableSingletons$SettingsScreenKt$67`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_160: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -557403737, false, `ComposableSingletons$SettingsScreenKt$69`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_161: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1646908414, false, `ComposableSingletons$SettingsScreenKt$70`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_162: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1155449647, false, `ComposableSingletons$SettingsScreenKt$71`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_163: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2112723590, false, `ComposableSingletons$SettingsScreenKt$72`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_164: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1937071482, false, `ComposableSingletons$SettingsScreenKt$73`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * Wrappers are built once and stay reachable through this object for the life of the process.
   * The block objects they hold therefore stay alive as well.
   */
  internal val lambda_165: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -1220928868, false, `ComposableSingletons$SettingsScreenKt$74`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_166: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -732518495, false, `ComposableSingletons$SettingsScreenKt$75`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_167: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -781255869, false, `ComposableSingletons$SettingsScreenKt$76`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_168: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      269785419, false, `ComposableSingletons$SettingsScreenKt$77`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_169: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      2123507178, false, `ComposableSingletons$SettingsScreenKt$78`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_170: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      703871751, false, `ComposableSingletons$SettingsScreenKt$80`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_171: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      2028203862, false, `ComposableSingletons$SettingsScreenKt$81`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_172: Function2<Composer, Int, Unit> = composableLambdaInstance(
      918126619, false, `ComposableSingletons$SettingsScreenKt$82`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_173: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1403896135, false, `ComposableSingletons$SettingsScreenKt$83`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_174: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1529103238, false, `ComposableSingletons$SettingsScreenKt$84`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_175: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -90229123, false, `ComposableSingletons$SettingsScreenKt$85`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_176: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1602566801, false, `ComposableSingletons$SettingsScreenKt$86`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_177: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1867910022, false, `ComposableSingletons$SettingsScreenKt$87`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_178: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1178078532, false, `ComposableSingletons$SettingsScreenKt$88`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_179: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1125422367, false, `ComposableSingletons$SettingsScreenKt$89`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * lambda_179 reads 89, and 90 belongs to lambda_18, so this field reads 91. It begins the last
   * run of six three-digit names.
   */
  internal val lambda_180: Function2<Composer, Int, Unit> = composableLambdaInstance(
      780506622, false, `ComposableSingletons$SettingsScreenKt$91`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_181: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      694323965, false, `ComposableSingletons$SettingsScreenKt$92`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_182: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -808774341, false, `ComposableSingletons$SettingsScreenKt$93`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_183: Function2<Composer, Int, Unit> = composableLambdaInstance(
      128258646, false, `ComposableSingletons$SettingsScreenKt$94`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_184: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -623290507, false, `ComposableSingletons$SettingsScreenKt$95`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * lambda_185 sorts just before lambda_19, so it reads 96, leaving 97 and 98 to lambda_19 and
   * lambda_2. Together with the runs above, every suffix from 1 to 185 is read by exactly one
   * field.
   */
  internal val lambda_185: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1057811269, false, `ComposableSingletons$SettingsScreenKt$96`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
}
