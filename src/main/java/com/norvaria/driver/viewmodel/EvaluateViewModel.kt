/*
 * Loads the praise labels that can be picked and submits a rating with star count, text and chosen
 * labels, all through one lazily created LabelRepository.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norvaria.driver.model.LabelModel
import com.norvaria.driver.repository.LabelRepository

class EvaluateViewModel : ViewModel() {

    private val labelRepository: LabelRepository by lazy { LabelRepository() }

    //评价标签
    fun getLabels(): LiveData<List<LabelModel.PraiseDriver>> = labelRepository.getLabels()

    //提交评价信息
    fun evaluate(id: String, starNum: Int, content: String, labelIds: String, labelTexts: String): LiveData<Int> = labelRepository.evaluate(id, starNum, content, labelIds, labelTexts)
}
